package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class XlUtil {
    /**
     * The app's resource id of that type and name, 0 when there is none.
     */
    public static int GetResourseIdByName(Context _context, String _type, String _name) {
        return _context.getResources().getIdentifier(_name, _type, _context.getPackageName());
    }

    public static AlertDialog.Builder GetDialog(Activity _ac, String _message, String _title) {
        return new AlertDialog.Builder(_ac).setMessage(_message).setTitle(_title);
    }
}
