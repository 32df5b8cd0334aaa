/*
 * Provides account operations on top of the backend objects and queries that SaasFactory hands
 * out: it creates "User" records, registers email and password credentials as "UAuth" records, and
 * signs users in against those records. Each operation is asynchronous and reports its outcome
 * only through the CompleteListener, never through a return value. Registration and sign-in both
 * start by querying "UAuth" by email, then either save a new record or compare the stored
 * password. Passwords go through Encryption.encrypt both when stored and when checked, so the two
 * paths only agree if they use the same transform.
 */
package china.saas;

import android.content.Context;
import android.util.Log;

import com.ss.common.DefaultApplication;
import com.ss.common.util.Encryption;

import indi.shinado.piping.account.User;
import indi.shinado.piping.saas.IAuth;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISQuery;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;

import java.util.List;

public class LCAuth implements IAuth {

    /**
     * Taken once from the application when the instance is built, and passed to every SaasFactory
     * call.
     */
    private Context context = DefaultApplication.getContext();

    @Override
    public void createUser(User user, CompleteListener listener) {
        ISObject userObject = SaasFactory.getObject(context, "User");
        // When the factory yields no object, the listener fails with code 0 and no save is
        // attempted.
        if(userObject == null) listener.onFail(0, "Something is wrong");
        else {
            userObject.put("email", user.email);
            userObject.put("name", user.name);

            userObject.save(new ISucceedCallback() {
                @Override
                public void onSucceed(String objectId) {
                    // The id assigned by the backend is written into the caller's own User, so
                    // that same instance comes back with its id filled in.
                    user.id = objectId;
                    listener.onComplete(user);
                }

                @Override
                public void onFail(String msg) {
                    listener.onFail(0, msg);
                }
            });
        }
    }

    @Override
    public void createUserWithEmailAndPassword(final String email, final String password, final CompleteListener listener) {
        final ISObject authObject = SaasFactory.getObject(context, "UAuth");

        ISQuery query = SaasFactory.getQuery(context, "UAuth");

        // If either factory result is missing, the listener fails with code 0 before any network
        // call is made.
        if(query == null || authObject == null) listener.onFail(0, "something is wrong. ");
        else{

            query.equalTo("email", email).find(new IFoundCallback() {
                @Override
                public void found(List<? extends ISObject> results) {
                    if(results != null && !results.isEmpty()){
                        // Code -1 means the email is already registered, while code 0 is used for
                        // setup and backend failures.
                        listener.onFail(-1, "");
                    }else {

                        authObject.put("email", email);
                        // Only the encrypted form is stored under "pwd", and sign-in compares
                        // against this same transform.
                        authObject.put("pwd", Encryption.encrypt(password));

                        authObject.save(new ISucceedCallback() {
                            @Override
                            public void onSucceed(String objectId) {
                                // An account created this way has no name yet, so null is passed
                                // as the name.
                                listener.onComplete(new User(objectId, email, null));
                            }

                            @Override
                            public void onFail(String msg) {
                                listener.onFail(0, msg);
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                    Log.d("ISQeury", "find onFailed: ");
                    listener.onFail(0, "");
                }
            });
        }
    }

    @Override
    public void signInWithEmailAndPassword(final String email, final String password, final CompleteListener listener) {

        ISQuery query = SaasFactory.getQuery(context, "UAuth");
        if(query == null) listener.onFail(0, "something is wrong. ");
        else{

            query.equalTo("email", email).find(new IFoundCallback() {
                @Override
                public void found(List<? extends ISObject> results) {
                    if(results != null && !results.isEmpty()){
                        // Only the first match is used, so any further records with the same email
                        // are ignored.
                        ISObject auth = results.get(0);
                        String storedPassword = auth.getString("pwd");
                        String name = auth.getString("name");

                        // Encrypts the input and compares it with the stored value; a missing
                        // stored value makes equals false. Code 1 means a wrong password, and code
                        // 0 means no account was found or the query failed.
                        if(Encryption.encrypt(password).equals(storedPassword))
                            listener.onComplete(new User(auth.getObjectId(), email, name));
                        else
                            listener.onFail(1, "");
                    }else
                        listener.onFail(0, "");
                }

                @Override
                public void onFailed() {
                    listener.onFail(0, "");
                }
            });
        }
    }
}
