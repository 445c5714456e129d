/*
 * Starts AbapSystem on a loopback port with default parameters for one job class and creates an
 * ABAP-nature project for it. Each test then calls run, which creates a catalog file, opens it in
 * the form editor, executes gartetia.runJobClass and captures everything printed meanwhile. While
 * the command runs, a timer polls for the input dialog, records its title and text in shown, and
 * answers it. startAbapSystem must run before any test. AbapSystem.runs is one queue for all
 * tests; jobRunsWithEditedDefaults polls its entry away, which the isEmpty checks in the other
 * tests rely on whatever order they run in.
 */
package gartetia.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.Test;

import gartetia.jobClassExecutor;
import stubs.AbapSystem;

/** Runs the command on catalogs in the form editor against the ABAP system stand-in on a free port. */
public class jobClassHandlerIT {
	/**
	 * Shared by all tests. Each run creates a new file in it, so every call needs a file name not
	 * used before.
	 */
	static IProject project;
	/**
	 * Dialog title and text as first shown, or null when no dialog appeared.
	 */
	static String shown;
	/**
	 * Kept so that run can cancel whatever polling is still scheduled.
	 */
	static Runnable answerer;

	@BeforeClass
	public static void startAbapSystem() throws Exception {
		// ZCL_T.json in this folder is what a GET for ZCL_T answers.
		Path classes = Files.createTempDirectory("classes");
		Files.writeString(classes.resolve("ZCL_T.json"), "{\"p\":\"1\"}");
		// Port 0 lets the system pick a free port; the real one is read back and passed on through
		// adt.destination, which AbapProjectAdapterFactory returns as the destination.
		int port = AbapSystem.start(0, classes).getAddress().getPort();
		System.setProperty("adt.destination", "http://localhost:" + port);
		IProjectDescription abap = ResourcesPlugin.getWorkspace().newProjectDescription("ABAP");
		// ProjectUtil returns the active file's project only if it has the nature it is asked for.
		abap.setNatureIds(new String[] { "com.sap.adt.abapnature" });
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("ABAP");
		project.create(abap, null);
		project.open(null);
	}

	@Test
	public void jobRunsWithEditedDefaults() throws Exception {
		run("ZJC_RUN.sajc", "ZCL_T", "{\n\t\"p\": \"2é\"\r\n}");
		// The title carries the object name, which is the file name less its extension. The text
		// is the GET answer unchanged.
		assertEquals("ABAP Job Catalog: ZJC_RUN {\"p\":\"1\"}", shown);
		// poll gives null rather than waiting when nothing ran, so a missing run fails here
		// instead of hanging.
		assertEquals("ZCL_T {\"p\": \"2\"}", AbapSystem.runs.poll());
	}

	@Test
	public void unknownClassOrOtherTypeAsksNothing() throws Exception {
		// No ZCL_NONE.json exists, so the GET is answered 404 with this message.
		assertTrue(run("ZJC_NONE.sajc", "ZCL_NONE", "{}")
				.startsWith("Job Class Executor Exception: Job class ZCL_NONE does not exist"));
		// The extension txt makes the object type something other than sajc, so nothing is
		// printed.
		assertEquals("", run("ZJC_T.txt", "ZCL_T", "{}"));
		assertTrue(AbapSystem.runs.isEmpty());
	}

	@Test
	public void cancelOrRefusedParametersRunNothing() throws Exception {
		// A null answer closes the dialog, which counts as Cancel.
		run("ZJC_CANCEL.sajc", "ZCL_T", null);
		// The message matches AbapSystem's 400 answer. AbapSystem adds to runs only after the body
		// parses, so runs stays empty.
		assertTrue(run("ZJC_BAD.sajc", "ZCL_T", "{\"p\"")
				.startsWith("Job Class Executor Exception: Parameters of ZCL_T are no JSON object"));
		assertTrue(AbapSystem.runs.isEmpty());
	}

	/**
	 * Opens a catalog of className in the form editor, runs the command, answers its dialog with s and
	 * waits for the job. Returns what was printed.
	 */
	static String run(String file, String className, String s) throws Exception {
		IFile catalog = project.getFile(file);
		String json = "{\"generalInformation\":{\"className\":\"" + className + "\"}}";
		catalog.create(new ByteArrayInputStream(json.getBytes()), true, null);
		IWorkbenchWindow w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		// Opening the file makes it the active editor, which is where ProjectUtil looks.
		IDE.openEditor(w.getActivePage(), catalog, "stubs.formEditor");
		// Scheduled before the command because the modal dialog blocks executeCommand inside its
		// own event loop, and this timer fires within that loop.
		answer(Display.getCurrent(), s);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			w.getService(IHandlerService.class).executeCommand("gartetia.runJobClass", null);
			// find(null) lists every job; only the jobClassExecutor ones are waited for, so their
			// output is captured before System.out is restored.
			for (Job j : Job.getJobManager().find(null)) {
				if (j instanceof jobClassExecutor) {
					j.join();
				}
			}
		} finally {
			System.setOut(out);
			// -1 cancels the pending poll. When no dialog opened, the poll would otherwise keep
			// running and could answer a later test's dialog.
			Display.getCurrent().timerExec(-1, answerer);
		}
		return printed.toString();
	}

	/** Once the dialog is open, keeps its title and text in shown, then types s and presses OK, or Cancel when s is null. */
	static void answer(Display d, String s) {
		// Reset so that a run without a dialog leaves null.
		shown = null;
		answerer = () -> {
			for (Shell sh : d.getShells()) {
				// A JFace window stores itself as its shell's data, which is how the InputDialog
				// is recognised.
				if (sh.getData() instanceof InputDialog) {
					Text t = text(sh);
					// Read before typing, so shown holds the defaults as the dialog offered them.
					shown = sh.getText() + " " + t.getText();
					if (s == null) {
						sh.close();
					} else {
						t.setText(s);
						// Pressing the default button (OK) makes the dialog read the text just
						// set.
						sh.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					}
					return;
				}
			}
			// Dialog not open yet: look again in 100 ms.
			d.timerExec(100, answerer);
		};
		d.timerExec(100, answerer);
	}

	/**
	 * Depth-first search for the first Text under c; null if there is none.
	 */
	static Text text(Composite c) {
		for (Control k : c.getChildren()) {
			Text t = k instanceof Text x ? x : k instanceof Composite y ? text(y) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
