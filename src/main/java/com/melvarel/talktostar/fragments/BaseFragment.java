/*
 * Abstract base for fragments. It inflates the layout id that each subclass supplies and adds
 * shared helpers. These cover checking the socket connection, replacing fragments, and showing one
 * blocking progress dialog at a time, tracked by a flag. It also shows toasts and requests runtime
 * permissions. Permission results come back through onRequestPermissionsResult and are passed to
 * the requestPermissionResult hook, which subclasses override.
 */
package com.melvarel.talktostar.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * True while a dialog from showProgressBar is on screen; it stops a second dialog from being
     * stacked and is cleared by hideProgressBar.
     */
    private boolean isProgressBarRunning = false;
    private ProgressDialog progressDialog;
    public String mCurrentPhotoPath;

    /**
     * Layout resource id that onCreateView inflates for the subclass.
     */
    protected abstract int getFragmentLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container,false);
        return view;
    }

    /**
     * Returns true when already connected. Otherwise it shows a toast, starts a connection and
     * returns false, so the caller can stop the current action.
     */
    public boolean isSocketConnection(){
        boolean isSocketConnected = true;
        if (!SocketConnection.isConnected()) {
            showToast(getResources().getString(R.string.connecting_to_server));
            SocketConnection.connect();
            isSocketConnected = false;
        }
        return isSocketConnected;
    }

    /**
     * Uses the same tag for the fragment and its back stack entry.
     */
    public void replaceFragment(int containerId,Fragment fragment,String tag,boolean isAddedToBackStack){
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId,fragment,tag);
        if(isAddedToBackStack){
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }

    public void showProgressBar(Context context,String message){
        // A call made while a dialog is already showing does nothing, so its message is not
        // changed.
        if(!isProgressBarRunning){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
            // The user cannot dismiss the dialog; only hideProgressBar closes it.
            progressDialog.setCancelable(false);
            isProgressBarRunning = true;
        }
    }

    public void showProgressBar(Context context){
        if(!isProgressBarRunning){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.msg_please_wait));
            progressDialog.show();
            progressDialog.setCancelable(false);
            isProgressBarRunning = true;
        }
    }

    public void hideProgressBar() {
        if(progressDialog != null && isProgressBarRunning){
            progressDialog.dismiss();
            progressDialog = null;
            // The guard above means the flag was true, so this sets it back to false.
            isProgressBarRunning = !isProgressBarRunning;
        }
    }

    public void showToast(String message){
        // Skips the toast when the fragment has no activity.
        if(getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when every permission is already granted. Permissions that were denied
     * without a rationale are gathered and requested together. When a rationale is due, a dialog
     * is shown and the method returns false at once. Permissions later in the array are then left
     * unchecked, and any already gathered are requested only if the user taps yes.
     */
    public boolean checkForRunTimePermission(String[] permissionArray,String message,int requestCode){
        boolean hasAllRequiredPermissions = true;
        List<String> listPermissionNeeded = new ArrayList<>();
        for (int i = 0; i < permissionArray.length; i++) {
            String permissionName = permissionArray[i];
            if (ContextCompat.checkSelfPermission(getActivity(), permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionArray[i])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(getActivity().getResources().getString(R.string.permission_title));
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        listPermissionNeeded.add(permissionName);
                        dialog.dismiss();
                        // Requests the permissions gathered so far plus this one; the list is
                        // captured by the lambda.
                        requestPermissions(listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]),requestCode);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }else {
                    hasAllRequiredPermissions = false;
                    listPermissionNeeded.add(permissionName);
                }
            }
        }

        if(listPermissionNeeded.size() > 0){
            // Uses the fragment's requestPermissions, so the outcome is delivered to
            // onRequestPermissionsResult below.
            requestPermissions(listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]),requestCode);
        }
        return hasAllRequiredPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes every permission result to the hook so subclasses need not override the framework
        // method.
        requestPermissionResult(requestCode,permissions,grantResults);
    }

    /**
     * Does nothing by default; subclasses override it to act on granted or denied permissions.
     */
    protected void requestPermissionResult(int request_code,String[] permissions,int[] grantResults){

    }

}
