// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.viewmodel.AuthViewModelBase (its AAR needs
// firebase-auth, which is not served): a view model that publishes results of type UiState<T> and
// reaches Firebase Auth. Written from this app's caller (credentials.CredentialViewModel).
package com.firebase.ui.auth.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import authmodel.UiState;

public abstract class AuthViewModelBase<T> extends AndroidViewModel {
    private final MutableLiveData<UiState<T>> operation = new MutableLiveData<>();

    protected AuthViewModelBase(Application application) {
        super(application);
    }

    protected void setResult(UiState<T> result) {
        operation.setValue(result);
    }

    protected FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    protected FirebaseUser getCurrentUser() {
        return getAuth().getCurrentUser();
    }
}
