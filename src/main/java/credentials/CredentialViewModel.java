/*
 * Drives a sign-in flow that either shows the system phone-number hint picker or starts from an id
 * already known, and publishes each step as a LoginResult UI state. requestHint() emits the picker
 * intent tagged with RC_HINT, and the UI must launch it and pass the activity result back to
 * handleHintResult(). Both that path and signInWithId() emit loading, then fetch a token for the
 * id through IdTokenFetcher with the current auth and user. Each ends in success or failure.
 */
package credentials;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import authutil.IdTokenFetcher;

import authmodel.LoginResult;
import authmodel.ResolvableIntent;
import authmodel.UiState;

/**
 * Publishes LoginResult states through setResult(); a hint prompt is sent as a failure state carrying a
 * resolvable intent, so observers must check for that before treating failure as an error.
 */
public class CredentialViewModel extends com.firebase.ui.auth.viewmodel.AuthViewModelBase<LoginResult> {
    /**
     * The request code is carried in the ResolvableIntent and matched again in handleHintResult();
     * other codes are ignored there.
     */
    private static final int RC_HINT = 101;

    public CredentialViewModel(Application application) {
        super(application);
    }

    // request a hint credential
    public void requestHint() {
        // Asks only for phone-number identifiers.
        final HintRequest request = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Credentials.getClient(getApplication())
                .getHintPickerIntent(request);
        ResolvableIntent ri = new ResolvableIntent(intent, RC_HINT);
        setResult(UiState.<LoginResult>failure(ri));
    }

    // load the login result for the given id
    public void signInWithId(final String id) {
        // Loading is published before the fetch, so the UI can show progress until the listener
        // fires.
        setResult(UiState.<LoginResult>loading());
        IdTokenFetcher.fetch(getAuth(), getCurrentUser(), id)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull final Task<String> task) {
                        if (task.isSuccessful()) {
                            // The fetched string from task.getResult() becomes the first builder argument,
                            // paired with the id passed in.
                            setResult(UiState.<LoginResult>success(new LoginResult.Builder(task.getResult(), id)
                                    .build()));
                        } else {
                            setResult(UiState.<LoginResult>failure(task.getException()));
                        }
                    }
                });
    }

    // handle the credential hint result
   public void handleHintResult(int request, int result, final Intent data) {
        // Only an OK result for this request goes on. Cancelling the picker publishes no new
        // state.
        if (request==RC_HINT) {
            // hint retrieved
            if (result== Activity.RESULT_OK) {
                setResult(UiState.<LoginResult>loading());
                // The Credential chosen in the picker supplies the id and, on success, the name
                // and photo added to the result.
                final Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                final String id = credential.getId();
                IdTokenFetcher.fetch(getAuth(), getCurrentUser(), id)
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull final Task<String> task) {
                                if (task.isSuccessful()) {
                                    setResult(UiState.<LoginResult>success(
                                            new LoginResult.Builder(task.getResult(), id)
                                                    .setName(credential.getName())
                                                    .setPhotoUri(credential.getProfilePictureUri())
                                                    .build()
                                    ));
                                } else {
                                    setResult(UiState.<LoginResult>failure(task.getException()));
                                }
                            }
                        });
            }
        }
    }
}
