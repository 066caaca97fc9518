/*
 * Gives fragments the host activity's user and database helper.
 */
package cn.belbeno.paypos.fragment;

import android.support.v4.app.Fragment;

import cn.belbeno.paypos.activity.BaseActivity;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.provider.DbHelper;

/**
 * Base of the app's fragments. The host is always a BaseActivity, which restores the user.
 */
public class BaseFragment extends Fragment {

    public User getUser() {
        // Before attach or after detach, getActivity() is null and this throws. A host that is not
        // a BaseActivity fails the cast.
        return ((BaseActivity) getActivity()).getUser();
    }

    public DbHelper getDbHelper() {
        return ((BaseActivity) getActivity()).getDbHelper();
    }
}
