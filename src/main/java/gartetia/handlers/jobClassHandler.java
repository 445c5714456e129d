package gartetia.handlers;

import com.sap.adt.blues.core.ui.editor.genericeditor.GenericFormEditor;
import com.sap.adt.communication.message.ByteArrayMessageBody;
import com.sap.adt.communication.message.HeadersFactory;
import com.sap.adt.communication.message.IHeaders;
import com.sap.adt.communication.message.IMessageBody;
import com.sap.adt.communication.message.IResponse;
import com.sap.adt.communication.resources.AdtRestResourceFactory;
import com.sap.adt.communication.resources.IQueryParameter;
import com.sap.adt.communication.resources.IRestResource;
import com.sap.adt.communication.resources.QueryParameter;
import com.sap.adt.destinations.ui.logon.AdtLogonServiceUIFactory;
import com.sap.adt.project.ui.util.ProjectUtil;
import com.sap.adt.tools.core.model.adtcore.IAdtObject;
import com.sap.adt.tools.core.project.IAbapProject;

import gartetia.jobClassExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.json.JSONObject;

// Job Class Launch Handler Class
public class jobClassHandler extends AbstractHandler {

	// Class Variables
	final String REQUEST_URI = "/sap/bc/http/sap/ZSRV_ADT_PLUGIN_EXEC_JOBCLASS";
	/**
	 * The same charset decodes the catalog file and the default parameters, and encodes the payload.
	 */
	final Charset charSet = StandardCharsets.UTF_8;
	final String TAG = "Job Class Executor";
	/**
	 * This is compared case-insensitively with getWbObjType(). Other object types in a form editor
	 * are ignored.
	 */
	final String JOB_CATALOG = "SAJC";
	Shell windowShell;

	/**
	 * The flow reads className from the catalog file, GETs the default run parameters, lets the
	 * user edit them, then POSTs them in a background Job. The handler always returns null.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Variables
		String projDestination, className, defaultInput, inputJSON;
		// Variable Initializations
		projDestination = defaultInput = className = inputJSON = "";
		// Get Active Workbench Window
		IWorkbenchWindow activeWindow = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		// Get the Shell Associated with the active Windowo
		windowShell = activeWindow.getShell();
		// Get the Current Editor
		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		// Check if the Editor Instance is GenericFormEditor
		if (activeEditor instanceof GenericFormEditor) {
			// Any failure here, such as a file read error, bad JSON, a missing
			// generalInformation/className key or a logon problem, is printed and shown in the
			// status line in place of the completion message.
			String statusMessage = "Job Execution Call completed";
			try {
				// Cast the Editor Object
				GenericFormEditor jobEditor = (GenericFormEditor) activeEditor;
				// Get the Job Editor Model
				IAdtObject jobModel = jobEditor.getModel();
				// Get the ABAP Project Destination
				projDestination = getAbapProjectDestination();
				// Retrieve Catalog Name
				String jobCatalog = jobModel.getName();
				// Get the Object Type of the ABAP object
				String objType = jobEditor.getWbObjType();
				// Check that the object is a Job Catalog
				if (objType.equalsIgnoreCase(JOB_CATALOG)) {
					// Retrieve the JSON Data to fetch the Class Name
					IFile modelFile = jobEditor.getModelFile();
					String catalogParams;
					// Get the InputStream from the Workbench
					try (InputStream modelData = modelFile.getContents()) {
						// Read the JSON Data
						catalogParams = new String(modelData.readAllBytes(), charSet);
					}
					// Convert to JSON
					JSONObject catalogObj = new JSONObject(catalogParams);
					// Get class name from the parameter node
					className = catalogObj.getJSONObject("generalInformation").getString("className");
					// Get the Default JSON Object as for the Run Parameters
					defaultInput = getJobParameters(className, activeWindow, projDestination);
					// Empty parameters mean the ABAP call failed
					if (defaultInput.length() != 0) {
						// Open the Input Json Dialog Widget
						InputDialog popupDlg = new InputDialog(activeWindow.getShell(),
								"ABAP Job Catalog: " + jobCatalog, "Please input the variable values in JSON format",
								defaultInput, null) {
							// The text field fills the width and is about 15 character lines high,
							// so the default JSON fits without scrolling.
							@Override
							protected Control createDialogArea(Composite parent) {
								// Parent Control
								Control result = super.createDialogArea(parent);
								// Pick the Text Widget
								Text text = getText();
								// Define the Grid Data
								GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
								// Text Hint
								data.heightHint = convertHeightInCharsToPixels(15);
								// Set layout data
								text.setLayoutData(data);
								return result;
							}

							// The text field is multi-line so the default JSON keeps its line
							// breaks while editing. The breaks are removed again before sending.
							@Override
							protected int getInputTextStyle() {
								// Return Text Style
								return SWT.MULTI | SWT.BORDER;
							}
						};
						// Set this dialog to be Blocking
						popupDlg.setBlockOnOpen(true);
						// Show the Input Dialog Box
						if (popupDlg.open() == Window.OK) {
							// Remove all the special chars from the input message
							inputJSON = popupDlg.getValue().replaceAll("[\\n\\t\\r]", "").replaceAll("[^\\x00-\\x7F]", "");
							// Call the Job Executor
							executeClass(className, activeWindow, projDestination, inputJSON);
						}
					}
				}
			} catch (Exception e) {
				// Surround all the ABAP Exceptions here
				showMessage(e.getMessage());
				statusMessage = TAG + " Exception: " + e.getMessage();
			}
			// Update the Editor Status Line
			activeEditor.getEditorSite().getActionBars().getStatusLineManager()
					.setMessage(statusMessage);
		}
		// Null Response from the handler
		return null;
	}

	/**
	 * If no project with the ABAP nature is active, project is null. The resulting
	 * NullPointerException is caught and printed in execute. ensureLoggedOn may prompt for logon
	 * before the destination is used.
	 */
	private String getAbapProjectDestination() {
		// This Method retrieves the ABAP Project SYstem
		IProject project = ProjectUtil.getActiveAdtCoreProject(null, null, null, "com.sap.adt.abapnature");
		IAbapProject abapProject = project.getAdapter(IAbapProject.class);
		// Ensure that we are connected to ABAP System
		AdtLogonServiceUIFactory.createLogonServiceUI().ensureLoggedOn(abapProject.getDestinationData(),
				PlatformUI.getWorkbench().getProgressService());
		// Get the ABAP System ID that we are connected to
		return abapProject.getDestinationId();
	}

	/**
	 * This returns the response body as text, or "" on a non-200 status or any exception. The
	 * caller treats "" as failure and opens no dialog.
	 */
	private String getJobParameters(String className, IWorkbenchWindow activeWindow, String abapDest) {
		// This Method retrieves the parameter JSON that needs to be passed to the ABAP
		// Job
		// Response Stream
		ByteArrayOutputStream respText = new ByteArrayOutputStream(1024);
		// URI
		URI resourceUri = URI.create(REQUEST_URI);
		// Resource Factory
		IRestResource jobResource = AdtRestResourceFactory.createRestResourceFactory()
				.createResourceWithStatelessSession(resourceUri, abapDest);
		// Create Headers
		IHeaders requestHeader = HeadersFactory.newHeaders();
		// Query Parameters
		IQueryParameter queryParameter = new QueryParameter("className", className);
		// Response
		IResponse response;
		// className is sent as a query parameter, and the GET has no body.
		try {
			// GET Call
			response = jobResource.get(null, requestHeader, IResponse.class, null, queryParameter);
			// Respoinse Status
			int status = response.getStatus();
			// Validate the Response status success code ie. 200
			if (status != 200) {
				// Get the ABAP Runtime Error
				IResponse.IErrorInfo errorInfo = response.getErrorInfo();
				// Show Exception Message
				showMessage(errorInfo.getMessage());
				// A successful response with an empty body is indistinguishable from this failure
				// value.
				return "";
			}
			// Read the Messge Body
			IMessageBody msgResp = response.getBody();
			// Read the stream as JSON
			msgResp.writeTo(respText);
			// Return the Response JSON
			return respText.toString(charSet);
		} catch (Exception e) {
			// Exception Message
			showMessage(e.getMessage());
			return "";
		}
	}

	/**
	 * payloadJSON arrives with \n, \t and \r removed and non-ASCII characters dropped. For
	 * example, "{\n\t\"a\":\"é\"\n}" becomes "{\"a\":\"\"}", so UTF-8 encoding gives one byte per
	 * character. schedule() returns at once and the POST result is not awaited.
	 */
	private void executeClass(String className, IWorkbenchWindow activeWindow, String abapDest, String payloadJSON) {
		// This Method Calls a Job CLass
		// Payload JSON
		IMessageBody payloadBody = new ByteArrayMessageBody("application/json", payloadJSON.getBytes(charSet));
		// Job Execution
		jobClassExecutor execThread = new jobClassExecutor(className, abapDest, payloadBody, URI.create(REQUEST_URI));
		// Forking Off the JOB to run as Background Task
		execThread.schedule();
	}

	// Status Message Writer
	private void showMessage(String msg) {
		// Messages only reach standard output, with no dialog shown to the user.
		System.out.println(TAG+ " Exception: " + msg);
	}
}
