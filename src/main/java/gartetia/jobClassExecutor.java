package gartetia;

import com.sap.adt.communication.message.HeadersFactory;
import com.sap.adt.communication.message.IHeaders;
import com.sap.adt.communication.message.IMessageBody;
import com.sap.adt.communication.message.IResponse;
import com.sap.adt.communication.resources.AdtRestResourceFactory;
import com.sap.adt.communication.resources.IQueryParameter;
import com.sap.adt.communication.resources.IRestResource;
import com.sap.adt.communication.resources.QueryParameter;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

// Job Class Executor Class
public class jobClassExecutor extends Job {
	// Extending this file to engage the Eclipse JOB
	
	// Class Variables
	final String TAG="Job Class Executor";
	String className="" ;
	String abapDest="";
	/**
	 * This is sent as the POST body, while className travels separately as a query parameter.
	 */
	IMessageBody payloadJSON;
	URI resourceUri;
	
	// Constructor
	public jobClassExecutor(String className, String abapDest, IMessageBody payloadJSON, URI resourceUri) {
		// This name is what the Eclipse progress view shows for the background task.
		super("Job Class Executor");
		// Set the class attributes
		// Parameter 1: Job Class Name
		// Parameter 2: ABAP Connection
		// Parameter 3: Payload JSON
		// Resource URI
		this.className = className;
		this.abapDest = abapDest;
		this.payloadJSON = payloadJSON;
		this.resourceUri = resourceUri;
	}
	
	// Override with the JOB Run Method	
    @Override
    public IStatus run(IProgressMonitor monitor) {
    	// Progress Monitor
    	monitor.beginTask(TAG,100);	
    	// Resource Factory
		IRestResource jobResource = AdtRestResourceFactory.createRestResourceFactory().createResourceWithStatelessSession(resourceUri, abapDest);
		// Create Headers
		IHeaders requestHeader = HeadersFactory.newHeaders();
		// Query Parameters
		IQueryParameter queryParameter = new QueryParameter("className", className);
		// Response
		IResponse response; 
		// Job Result
		IStatus result = Status.OK_STATUS;
		// A RuntimeException from the POST becomes the job's error result, and the monitor is
		// finished below on both the success and the exception path.
		try {
				// Progress Monitor
				monitor.worked(1);
				// POST Call
				response = jobResource.post(null, requestHeader, IResponse.class, payloadJSON, queryParameter);
				// Respoinse Status
				int status = response.getStatus();
				// Validate the Response status success code ie. 200 
				if (status != 200) 
				{
					// Get the ABAP Runtime Error
					IResponse.IErrorInfo errorInfo = response.getErrorInfo();	
					// Show Exception Message
					showMessage(errorInfo.getMessage());					
				}
				// Job Done
				monitor.done();
		}
		catch (RuntimeException e) {
				// Set the monitor to complete
				monitor.worked(100);
				// Hand the failure on to the Eclipse job framework
				result = Status.error(e.getMessage(), e);
		}
		// Set the monitor worked to 100%
		monitor.worked(100);			
		// Set the Job to Complete		
		monitor.done();
    	// The job reports OK after any answer, even a non-200 status, which is only printed.
    	return result;
    }
    
	// Status Message Writer
    private void showMessage(String msg) {
    	// Errors go only to standard output because run executes on a worker thread without a
    	// dialog.
    	System.out.println(TAG+ " Exception: " + msg);
   }	
}
