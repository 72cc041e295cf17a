package com.dalrovel.sdk;

import android.net.Uri;
import android.view.ViewGroup;

/**
 * The SDK's account side as the overlays use it: the view they draw into and the addresses of the
 * SDK's pages.
 */
public class XlAccountAPI {
    /// The view the SDK draws into; null leaves the activity's content view.
    public static ViewGroup m_ParentView = null;

    static final String MOBILE_REDIR_URL = "https://m.dalrovel.com/redir";

    /**
     * The address of the SDK's page for a target key such as "news" or "cs".
     */
    public static String getMobileRedirUrl(String _target) {
        return MOBILE_REDIR_URL + "?target=" + Uri.encode(_target);
    }
}
