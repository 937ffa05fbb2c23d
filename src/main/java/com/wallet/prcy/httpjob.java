/*
 * Describes one HTTP download job and carries it between the caller, the service and the result.
 * _initialize names the job and its target. _download sets up a GET request and queues the job to
 * httputils2service's SubmitJob. _complete records the task id and queues JobDone, with the job as
 * argument, on the target. _initialize must come first, because the request object is only created
 * by _class_globals during it.
 */
package com.wallet.prcy;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4h.okhttp.OkHttpClientWrapper;

public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Sub table shared by all jobs and loaded once.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.wallet.prcy.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // Runs _class_globals on every call, so each _initialize starts with a fresh request and
        // response and clears the name, credentials, error and task id.
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public Common __c = null;
    public String _jobname = "";
    public boolean _success = false;
    public String _username = "";
    public String _password = "";
    public String _errormessage = "";
    public Object _target = null;
    public int _taskid = 0;
    public OkHttpClientWrapper.OkHttpRequest _req = null;
    public OkHttpClientWrapper.OkHttpResponse _response = null;
    public main _main = null;
    public modfunctions _modfunctions = null;
    public starter _starter = null;
    public b4xtimeouthandler _b4xtimeouthandler = null;
    public b4xaes _b4xaes = null;
    public httputils2service _httputils2service = null;
    public b4xcollections _b4xcollections = null;

    public String _class_globals() throws Exception {
        _jobname = "";
        _success = false;
        _username = "";
        _password = "";
        _errormessage = "";
        _target = new Object();
        _taskid = 0;
        // _download initializes this request object in place.
        _req = new OkHttpClientWrapper.OkHttpRequest();
        _response = new OkHttpClientWrapper.OkHttpResponse();
        return "";
    }

    public String _initialize(BA _ba, String _name, Object _targetmodule) throws Exception {
        innerInitialize(_ba);
        _jobname = _name;
        _target = _targetmodule;
        return "";
    }

    public String _download(String _link) throws Exception {
        // Initializes the same request object that _getrequest returns; it is not a copy.
        _req.InitializeGet(_link);
        // the delayed call starts the receiver first when it is not running
        Common.CallSubDelayed2(ba, httputils2service.getObject(), "SubmitJob", this);
        return "";
    }

    public OkHttpClientWrapper.OkHttpRequest _getrequest() throws Exception {
        return _req;
    }

    public String _complete(int _id) throws Exception {
        // The id is stored before JobDone is queued, so the target already sees it when its sub
        // runs.
        _taskid = _id;
        // JobDone is delayed: it runs after the current event ends, never inside the caller of
        // _complete.
        Common.CallSubDelayed2(ba, _target, "JobDone", this);
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
