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

    private Context context = DefaultApplication.getContext();

    @Override
    public void createUser(User user, CompleteListener listener) {
        ISObject o = SaasFactory.getObject(context, "User");
        if(o == null) listener.onFail(0, "Something is wrong");
        else {
            o.put("email", user.email);
            o.put("name", user.name);

            o.save(new ISucceedCallback() {
                @Override
                public void onSucceed(String objectId) {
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
        final ISObject o = SaasFactory.getObject(context, "UAuth");

        ISQuery q = SaasFactory.getQuery(context, "UAuth");

        if(q == null || o == null) listener.onFail(0, "something is wrong. ");
        else{

            q.equalTo("email", email).find(new IFoundCallback() {
                @Override
                public void found(List<? extends ISObject> l) {
                    if(l != null && !l.isEmpty()){
                        listener.onFail(-1, "");
                    }else {

                        o.put("email", email);
                        o.put("pwd", Encryption.encrypt(password));

                        o.save(new ISucceedCallback() {
                            @Override
                            public void onSucceed(String objectId) {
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

        ISQuery q = SaasFactory.getQuery(context, "UAuth");
        if(q == null) listener.onFail(0, "something is wrong. ");
        else{

            q.equalTo("email", email).find(new IFoundCallback() {
                @Override
                public void found(List<? extends ISObject> l) {
                    if(l != null && !l.isEmpty()){
                        ISObject o = l.get(0);
                        String epwd = o.getString("pwd");
                        String name = o.getString("name");

                        if(Encryption.encrypt(password).equals(epwd))
                            listener.onComplete(new User(o.getObjectId(), email, name));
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
