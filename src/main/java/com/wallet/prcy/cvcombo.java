/*
 * Implements a drop-down picker: a label and arrow image sit inside a designer-supplied base
 * panel, and clicking the label shows a list view positioned just under that panel. The list is
 * hosted in a full-screen overlay panel added to the activity, which stays hidden until opened.
 * Picking an item or touching the overlay hides it again, and picking an item also updates the
 * label and calls the owner's "<eventname>_Clicked" sub. _initialize must run before
 * _designercreateview, because it creates the label, list view and panels that the designer step
 * positions. Lines should be added before the label is clicked, since the list height is computed
 * on each open.
 */
package com.wallet.prcy;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cvcombo extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances; it is filled once, from the first instance's class, and reused by
     * later ones.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is created only on the first call, but class_globals runs every time, resetting
        // every field to its default.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.wallet.prcy.cvcombo");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.wallet.prcy.cvcombo.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
 public String _eventname = "";
 public Object _eventsender = null;
 public anywheresoftware.b4a.objects.ActivityWrapper _activity = null;
 public anywheresoftware.b4a.objects.PanelWrapper _basepanel = null;
 public anywheresoftware.b4a.objects.PanelWrapper _dummypanel = null;
 /**
  * _listx and _listy are the overlay coordinates of the list's top-left corner, recomputed on each
  * click.
  */
 public int _listx = 0;
 public int _listy = 0;
 public int _listwidth = 0;
 public int _itemheight = 0;
 public anywheresoftware.b4a.objects.PanelWrapper _listpanel = null;
 public anywheresoftware.b4a.objects.LabelWrapper _displaylabel = null;
 public anywheresoftware.b4a.objects.ImageViewWrapper _arrowimage = null;
 public int _highlightcolor = 0;
 public int _backgroundcolor = 0;
 public int _normalcolor = 0;
 public int _strokewidth = 0;
 public anywheresoftware.b4a.objects.IME _keyboard = null;
 public anywheresoftware.b4a.objects.ListViewWrapper _listview = null;
 public com.wallet.prcy.main _main = null;
 public com.wallet.prcy.modfunctions _modfunctions = null;
 public com.wallet.prcy.starter _starter = null;
 public com.wallet.prcy.b4xtimeouthandler _b4xtimeouthandler = null;
 public com.wallet.prcy.b4xaes _b4xaes = null;
 public com.wallet.prcy.httputils2service _httputils2service = null;
 public com.wallet.prcy.b4xcollections _b4xcollections = null;
public String  _class_globals() throws Exception{
_eventname = "";
_eventsender = new Object();
_activity = new anywheresoftware.b4a.objects.ActivityWrapper();
_basepanel = new anywheresoftware.b4a.objects.PanelWrapper();
_dummypanel = new anywheresoftware.b4a.objects.PanelWrapper();
_listx = 0;
_listy = 0;
_listwidth = 0;
_itemheight = 0;
_listpanel = new anywheresoftware.b4a.objects.PanelWrapper();
_displaylabel = new anywheresoftware.b4a.objects.LabelWrapper();
_arrowimage = new anywheresoftware.b4a.objects.ImageViewWrapper();
_highlightcolor = (int) (0xffffd700);
_backgroundcolor = (int) (0x96202020);
_normalcolor = (int) (0xff808080);
_strokewidth = (int) (4);
_keyboard = new anywheresoftware.b4a.objects.IME();
_listview = new anywheresoftware.b4a.objects.ListViewWrapper();
return "";
}
public String  _designercreateview(anywheresoftware.b4a.objects.PanelWrapper _base,anywheresoftware.b4a.objects.LabelWrapper _lbl,anywheresoftware.b4a.objects.collections.Map _props) throws Exception{
anywheresoftware.b4a.objects.drawable.ColorDrawable _background = null;
_background = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
// Initialize2 takes fill color, corner radius 7, border width and border color; the same drawable
// is reused for the list panel below.
_background.Initialize2(_backgroundcolor,(int) (7),_strokewidth,_normalcolor);
_basepanel = _base;
_arrowimage.setBitmap((android.graphics.Bitmap)(__c.LoadBitmap(__c.File.getDirAssets(),"arrow-white.png").getObject()));
_base.setBackground(_background.getObject());
// For example, with a 300-pixel base at density 1, the arrow is placed at x=260, is 25 wide and
// spans the full height.
_base.AddView((android.view.View)(_arrowimage.getObject()),(int) (_base.getWidth()-__c.DipToCurrent((int) (40))),(int) (0),__c.DipToCurrent((int) (25)),_base.getHeight());
// The label is added after the arrow, and its events reach _lbdb_click through the "lbDb" prefix
// set in _initialize.
_base.AddView((android.view.View)(_displaylabel.getObject()),__c.DipToCurrent((int) (10)),(int) (0),_base.getWidth(),_base.getHeight());
_activity = new anywheresoftware.b4a.objects.ActivityWrapper();
// The hosting activity is passed in through the designer properties
_activity = (anywheresoftware.b4a.objects.ActivityWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ActivityWrapper(), (anywheresoftware.b4a.BALayout)(_props.Get((Object)("activity"))));
// The overlay spans 100% of the activity's width and height, so list coordinates are measured from
// the activity.
_activity.AddView((android.view.View)(_dummypanel.getObject()),(int) (0),(int) (0),__c.PerXToCurrent((float) (100),ba),__c.PerYToCurrent((float) (100),ba));
_listwidth = _basepanel.getWidth();
// This needs the list view created in _initialize; the item height later converts the item count
// into pixels.
_itemheight = _listview.getSingleLineLayout().getItemHeight();
_listpanel.setBackground(_background.getObject());
return "";
}
public anywheresoftware.b4a.objects.PanelWrapper  _getbasepanel() throws Exception{
if (true) return _basepanel;
return null;
}
public anywheresoftware.b4a.objects.ListViewWrapper  _getlistview() throws Exception{
if (true) return _listview;
return null;
}
// Sums the left offsets of the view and its parents up to the activity
public int  _getrelativeleft(anywheresoftware.b4a.objects.B4XViewWrapper _v) throws Exception{
int _sum = 0;
_sum = 0;
// The loop adds offsets until it reaches the activity. For example, a base at left 20 inside a
// panel at left 30 gives 50.
while (_v.equals((Object)(_activity.getObject()))==__c.False) {
_sum = (int) (_sum+_v.getLeft());
_v = _v.getParent();
 }
;
if (true) return _sum;
return 0;
}
// Sums the top offsets of the view and its parents up to the activity
public int  _getrelativetop(anywheresoftware.b4a.objects.B4XViewWrapper _v) throws Exception{
int _sum = 0;
_sum = 0;
while (_v.equals((Object)(_activity.getObject()))==__c.False) {
_sum = (int) (_sum+_v.getTop());
_v = _v.getParent();
 }
;
if (true) return _sum;
return 0;
}
public String  _getdisplaytext() throws Exception{
if (true) return _displaylabel.getText();
return "";
}
public float  _getdisplaytextsize() throws Exception{
if (true) return (float) (_displaylabel.getTextSize());
return 0f;
}
public anywheresoftware.b4a.objects.LabelWrapper  _getdisplaylabel() throws Exception{
if (true) return _displaylabel;
return null;
}
/**
 * The caller must call this first; innerInitialize resets the globals before the sender and event
 * name are stored.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _vsender,String _veventname) throws Exception{
anywheresoftware.b4a.objects.drawable.GradientDrawable _background = null;
innerInitialize(_ba);
_eventname = _veventname;
_eventsender = _vsender;
_keyboard.Initialize("");
// The event prefixes "lbDb", "lv" and "pnlDummy" route events to _lbdb_click, _lv_itemclick and
// _pnldummy_touch.
_displaylabel.Initialize(ba,"lbDb");
_displaylabel.setTextColor(__c.Colors.RGB((int) (250),(int) (235),(int) (215)));
_displaylabel.setTextSize((float) (16));
_displaylabel.setGravity(__c.Bit.Or(__c.Gravity.LEFT,__c.Gravity.CENTER_VERTICAL));
_arrowimage.Initialize(ba,"");
_listview.Initialize(ba,"lv");
// The list rows use the label's size of 16 and the same text color, so the rows match the
// displayed text.
_listview.getSingleLineLayout().Label.setTextSize((float) (_displaylabel.getTextSize()));
_listview.getSingleLineLayout().Label.setTextColor(__c.Colors.RGB((int) (250),(int) (235),(int) (215)));
_background = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_background.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM"),new int[]{__c.Colors.RGB((int) (105),(int) (105),(int) (105)),__c.Colors.Black});
_listview.setColor(_backgroundcolor);
_dummypanel.Initialize(ba,"pnlDummy");
_dummypanel.setColor(__c.Colors.Transparent);
// The overlay is transparent and stays hidden until the label is clicked.
_dummypanel.setVisible(__c.False);
_listpanel.Initialize(ba,"pnlLv");
_listpanel.setColor(__c.Colors.Transparent);
return "";
}
public String  _lbdb_click() throws Exception{
anywheresoftware.b4a.objects.drawable.ColorDrawable _background = null;
int _listheight = 0;
_background = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
// The highlight border color marks the picker as open until _resetpanelbackground restores the
// normal color.
_background.Initialize2(_backgroundcolor,(int) (7),_strokewidth,_highlightcolor);
_basepanel.setBackground(_background.getObject());
_listx = _getrelativeleft((anywheresoftware.b4a.objects.B4XViewWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (java.lang.Object)(_basepanel.getObject()))));
// The list's top is the base panel's bottom edge, so the list opens directly under the picker.
_listy = _getrelativetop((anywheresoftware.b4a.objects.B4XViewWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (java.lang.Object)(_basepanel.getObject()))))+_basepanel.getHeight();
_listview.getSize();
// Clearing both panels first keeps repeated opens from stacking old list panels and list views.
_dummypanel.RemoveAllViews();
_listheight = 0;
_listpanel.RemoveAllViews();
// For example, 5 items of 48 pixels give a height of 240.
_listheight = (int) (_listview.getSize()*_itemheight);
// Clip the drop-down list to the bottom of the screen
if (_dummypanel.getHeight()<=_listy+_listheight) { 
_listheight = (int) (_dummypanel.getHeight()-_listy);
 };
_dummypanel.AddView((android.view.View)(_listpanel.getObject()),_listx,_listy,_listwidth,_listheight);
// The list view is inset by 1 dip inside the list panel and takes that panel's size from the
// AddView just above.
_listpanel.AddView((android.view.View)(_listview.getObject()),__c.DipToCurrent((int) (1)),__c.DipToCurrent((int) (1)),_listpanel.getWidth(),_listpanel.getHeight());
_dummypanel.setVisible(__c.True);
_dummypanel.RequestFocus();
// Focus moves to the overlay and the soft keyboard is hidden, so an open keyboard does not cover
// the list.
_keyboard.HideKeyboard(ba);
return "";
}
public String  _resetpanelbackground() throws Exception{
anywheresoftware.b4a.objects.drawable.ColorDrawable _background = null;
_background = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_background.Initialize2(_backgroundcolor,(int) (7),_strokewidth,_normalcolor);
_basepanel.setBackground(_background.getObject());
return "";
}
public String  _lv_itemclick(int _position,Object _value) throws Exception{
_resetpanelbackground();
_dummypanel.setVisible(__c.False);
// The label shows the row's value. For AddSingleLine rows this is the row text; for _addtwolines
// rows it is the separate value argument.
_displaylabel.setText(BA.ObjectToCharSequence(_value));
// The sub name is the trimmed event name plus "_Clicked". For example, " cbo " becomes
// "cbo_Clicked", and the sub is called with no arguments only if it exists on the sender.
if (__c.SubExists(ba,_eventsender,_eventname.trim()+"_Clicked")) { 
__c.CallSubNew(ba,_eventsender,_eventname.trim()+"_Clicked");
 };
return "";
}
/**
 * Any touch action on the overlay closes the list without changing the current selection.
 */
public String  _pnldummy_touch(int _action,float _x,float _y) throws Exception{
_resetpanelbackground();
_dummypanel.setVisible(__c.False);
return "";
}
/**
 * This uses a fixed opaque border color, which a later click or _resetpanelbackground replaces.
 */
public String  _setfocusedbackground() throws Exception{
anywheresoftware.b4a.objects.drawable.ColorDrawable _background = null;
_background = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_background.Initialize2(_backgroundcolor,(int) (7),_strokewidth,__c.Colors.ARGB((int) (255),(int) (28),(int) (124),(int) (238)));
_basepanel.setBackground(_background.getObject());
return "";
}
public String  _setdisplaytext(String _value) throws Exception{
_displaylabel.setText(BA.ObjectToCharSequence(_value));
return "";
}
public String  _setdisplaytextsize(float _value) throws Exception{
_displaylabel.setTextSize(_value);
return "";
}
public String  _setbasepanelvisible(boolean _vvisible) throws Exception{
_basepanel.setVisible(_vvisible);
return "";
}
public String  _addlines(String[] _values) throws Exception{
int _i = 0;
{
final int step2 = 1;
// An empty array gives a limit of -1, so nothing is added.
final int limit2 = (int) (_values.length-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
_listview.AddSingleLine(BA.ObjectToCharSequence(_values[_i]));
 }
};
return "";
}
public String  _addline(String _value) throws Exception{
_listview.AddSingleLine(BA.ObjectToCharSequence(_value));
return "";
}
public String  _addtwolines(String _firstline,String _secondline,String _value) throws Exception{
// The third argument is what _lv_itemclick receives and shows in the label, not either of the two
// visible lines.
_listview.AddTwoLines2(BA.ObjectToCharSequence(_firstline),BA.ObjectToCharSequence(_secondline),_value);
return "";
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is recorded, and every sub is reported as not found here, leaving the lookup to BA.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
