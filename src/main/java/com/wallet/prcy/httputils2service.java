/*
 * Runs HTTP jobs in the background and reports each one's outcome back to its job object. A
 * broadcast receive sets up the process-wide BA once, and the first receive creates the cache
 * directory, HTTP client and job map. `_submitjob` gives each job the next task id, stores it in
 * `_jobs` and hands the request to the client. The client then raises `hc_ResponseSuccess` or
 * `hc_ResponseError` with that id. A success streams the body to a cache file named by the id, and
 * its stream-finish event ends in `_completejob`, which removes the job from the map and completes
 * it.
 */
package com.wallet.prcy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ReceiverHelper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4h.okhttp.OkHttpClientWrapper;

public class httputils2service extends BroadcastReceiver {
	public static String _cachedir = "";
	/**
	 * Maps task ids to jobs still running; a missing entry means that job has already been
	 * completed.
	 */
	public static Map _jobs;
	public static OkHttpClientWrapper _httpclient;
	/**
	 * Last task id handed out; it is incremented before use, so the first job gets id 1.
	 */
	public static int _jobcounter;
	private static  boolean firstTime = true;
	static httputils2service mostCurrent;
	public static BA processBA;
	private ReceiverHelper _receiver;

public static Class<?> getObject() {
    return httputils2service.class;
  }

@Override
  public void onReceive(Context context, Intent intent) {
    mostCurrent = this;
      // The BA and its loaded subs are built only on the first receive in the process and are
      // reused by later receives.
      if (processBA == null) {
    	processBA = new BA(context, null, null, BA.SharedProcessBA.ModuleType.RECEIVER, "com.wallet.prcy.httputils2service");
        if (BA.isShellModeRuntimeCheck(processBA)) {
    		processBA.raiseEvent2(null, true, "SHELL", false);
    		}
    	try {
    	    // Process globals are set up by reflection on the package's `main` class; any failure
    	    // is rethrown unchecked and aborts the receive.
    	    Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
    		c.getMethod("initializeProcessGlobals").invoke(null, null);
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
        
        processBA.loadHtSubs(this.getClass());
        
      }
      _receiver = new ReceiverHelper(this);
      if (BA.isShellModeRuntimeCheck(processBA)) {
  		processBA.raiseEvent2(null, true, "CREATE", true, "com.wallet.prcy.httputils2service", processBA, _receiver, Common.Density);
      }
      processBA.setActivityPaused(false);

		BA.LogInfo("*** Receiver (httputils2service) Receive " + (firstTime ? "(first time)" : "") + " ***");
		IntentWrapper iw = new IntentWrapper();
		iw.setObject(intent);
          // Dispatches to `_receiver_receive`; `firstTime` is cleared afterwards, so only the
          // first receive in the process creates the service state.
          processBA.raiseEvent(null, "receiver_receive", firstTime, iw);

		firstTime = false;
}

    public Common __c = null;
	public ReceiverHelper  _receiverhelper = null;
	public main  _main = null;
	public modfunctions  _modfunctions = null;
	public starter  _starter = null;
	public b4xtimeouthandler  _b4xtimeouthandler = null;
	public b4xaes  _b4xaes = null;
	public b4xcollections  _b4xcollections = null;
	
public static String  _hc_responseerror(OkHttpClientWrapper.OkHttpResponse _response,String _error,int _statuscode,int _taskid) throws Exception{
httpjob _j = null;
Common.LogImpl("119333122","ResponseError. Reason: "+Common.SmartStringFormatter("",(Object)(_error))+", Response: "+Common.SmartStringFormatter("",(Object)(_response.getErrorResponse())),0);
_response.Release();
_j = (httpjob)(_jobs.Get(_taskid));
 // the job may already have been completed
if (_j== null) { 
Common.LogImpl("119333127","HttpUtils2Service (hc_ResponseError): job completed multiple times - "+BA.NumberToString(_taskid),0);
if (true) return "";
 };
// The response is attached to the job before completion, as in the success path.
_j._response = _response;
 // prefer the error body returned by the server over the generic reason
if ((_response.getErrorResponse()).equals("") == false) { 
_completejob(_taskid,Common.False,_response.getErrorResponse());
 }else {
_completejob(_taskid,Common.False,_error);
 };
return "";
}
public static String  _hc_responsesuccess(OkHttpClientWrapper.OkHttpResponse _response,int _taskid) throws Exception{
httpjob _j = null;
_j = (httpjob)(_jobs.Get(_taskid));
 // the job may already have been completed
if (_j== null) { 
Common.LogImpl("119202051","HttpUtils2Service (hc_ResponseSuccess): job completed multiple times - "+BA.NumberToString(_taskid),0);
if (true) return "";
 };
_j._response = _response;
 // the body is streamed to a file named after the task id
_response.GetAsynchronously(processBA,"response",(java.io.OutputStream)(Common.File.OpenOutput(_cachedir,BA.NumberToString(_taskid),Common.False).getObject()),Common.True,_taskid);
return "";
}
public static String  _process_globals() throws Exception{
_httpclient = new OkHttpClientWrapper();
_jobs = new Map();
_cachedir = "";
_jobcounter = 0;
return "";
}
public static String  _receiver_receive(boolean _firsttime,IntentWrapper _intent) throws Exception{
if (_firsttime) { 
_service_create();};
return "";
}
public static String  _completejob(int _taskid,boolean _success,String _errormessage) throws Exception{
httpjob _j = null;
_j = (httpjob)(_jobs.Get(_taskid));
 // the job may already have been completed
if (_j== null) { 
Common.LogImpl("119398662","HttpUtils2Service: job completed multiple times - "+BA.NumberToString(_taskid),0);
if (true) return "";
 };
// The entry is removed before `_complete`, so a later callback for the same id finds nothing and
// only logs.
_jobs.Remove((Object)(_taskid));
_j._success = _success;
_j._errormessage = _errormessage;
_j._complete(_taskid);
return "";
}
public static String  _response_streamfinish(boolean _success,int _taskid) throws Exception{
if (_success) { 
_completejob(_taskid,_success,"");}
else {
// On a failed stream, the error text is taken from the last exception recorded in `processBA`.
_completejob(_taskid,_success,Common.LastException(processBA).getMessage());};
return "";
}
public static String  _service_create() throws Exception{
_cachedir = Common.File.getDirInternalCache();
 // check that the cache dir is writable, else fall back to the internal dir
try { 
// A throwaway file is written and deleted to prove the directory is writable.
Common.File.WriteString(_cachedir,"~test.test","test");
Common.File.Delete(_cachedir,"~test.test");
 } 
       catch (Exception e10) {
			processBA.setLastException(e10);
Common.LogImpl("118874375",BA.ObjectToString(Common.LastException(processBA)),0);
Common.LogImpl("118874376","Switching to File.DirInternal",0);
_cachedir = Common.File.getDirInternal();
 };
// The client is initialized only once; its prefix `hc` routes its callbacks to
// `_hc_responsesuccess` and `_hc_responseerror`.
if (_httpclient.IsInitialized()==Common.False) { 
_httpclient.Initialize("hc");};
_jobs.Initialize();
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _submitjob(httpjob _job) throws Exception{
// A job can be submitted before any broadcast has created the service state, so it is created here
// on demand.
if (_jobs.IsInitialized()==Common.False) { 
_service_create();};
// For example, the first submit moves the counter from 0 to 1, stores the job under key 1 and
// later streams to a cache file named `1`.
_jobcounter = (int) (_jobcounter+1);
_jobs.Put(_jobcounter,(Object)(_job));
 // use credentials only when both user name and password are set
if ((_job._username).equals("") == false && (_job._password).equals("") == false) { 
_httpclient.ExecuteCredentials(processBA,_job._getrequest(),_jobcounter,_job._username,_job._password);
 }else {
_httpclient.Execute(processBA,_job._getrequest(),_jobcounter);
 };
return "";
}
}
