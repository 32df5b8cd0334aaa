/*
 * Shows a location card in the console, either as an overlay or as a feed item. With the default
 * pipe it asks for fine-location permission and shows the user's own location, adding profile
 * details when a user is logged in. Any other pipe carries a location and name in its executable
 * string. These are parsed and shown as a shared location whose MORE button can turn on the feed.
 * getView builds the same card from a stored value for the feed.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.OverlayPipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.interfaces.Viewable
import com.ss.aris.open.pipes.pri.PRI
import com.ss.berris.IDialog
import com.ss.common.Logger
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.R

class MyLocationPipe(id: Int) : OverlayPipe(id), Viewable {

    override fun onParamsEmpty(rs: Pipe, callback: BasePipe.OutputCallback) {
        // The default pipe means the user's own location. Everything else is a received share.
        if (rs == defaultPipe) {
            getConsole().requestPermission(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                object : PermissionCallback {
                    override fun onPermissionResult(granted: Boolean, ask: Boolean) {
                        if (granted) {
                            val user = UserManager(context).user

                            val view = MyLocationView(console, context, null, "me")
                            // With no logged-in user the card is still shown, just without profile
                            // details.
                            if (user != null) {
                                view.withUserInfo(
                                    user.nickName,
                                    user.profilePic,
                                    user.invitationCode,
                                    1
                                )
                            }
                            displayView(rs, view.load())
                        } else {
                            callback.onOutput("Permission denied.")
                        }
                    }
                })
        } else {
            val pri = PRI("pipe", rs.executable)
            // Throws if the pipe has no location parameter. Trailing empty pieces are dropped, so
            // "1.5,2.5," gives ["1.5","2.5"]. Fewer than two pieces, or non-numeric values, throw
            // when indexed or converted below.
            val location = pri.getParameter("location")!!.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val name = pri.getParameter("name")
            val from = context.getString(R.string.incoming_transmission)
            val view = MyLocationView(console, context, null, "share")
            displayView(
                rs,
                view.load(
                    location[0].toDouble(),
                    location[1].toDouble(),
                    name,
                    from
                )
            )
            view.overrideActionButton("MORE", object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // If the context is not an IDialog, the button does nothing.
                    if (context is IDialog) {
                        (context as IDialog).setButton(
                            LayoutInflater.from(context)
                                .inflate(R.layout.dialog_display_location_setup_feed, null),
                            "OK"
                        ) { dialogInterface, _ ->
                            dialogInterface.dismiss()

                            // Set only when OK is pressed, just before the notification-listener
                            // settings screen opens.
                            InternalConfigs(context).setFeedEnabled(true)
                            context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                        }
                    }

                }
            })
        }
    }

    /**
     * Requires the console to be an AdvanceConsole, otherwise the cast throws. Focus changes are
     * ignored and onViewClosed always returns true.
     */
    private fun displayView(pipe: Pipe, view: View) {
        (console as AdvanceConsole).displayOverlay(view, pipe, 200, 200,
            object : AdvanceConsole.ViewEventCallback {
                override fun onFocusChange(hasFocus: Boolean) {

                }

                override fun onViewClosed(): Boolean {
                    return true
                }
            }
        )
    }

    private fun log(message: String) {
        Logger.d("MyLocationPipe", message)
    }


    override fun resolveDefaultIcon(pipe: Pipe): Int {
        return R.drawable.ic_p_location
    }

    override fun getView(parent: ViewGroup, value: String): View? {
        val pri = PRI.parse(value)
        // A value that cannot be parsed gives no view rather than an error. A parsed value without
        // a location parameter still throws, as in onParamsEmpty.
        if (pri != null) {
            val location = pri.getParameter("location")!!.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            val name = pri.getParameter("name")
            val view = MyLocationView(console, context, parent, "feed")
            return view.load(
                location[0].toDouble(),
                location[1].toDouble(),
                name,
                context.getString(R.string.incoming_transmission)
            )
        }
        return null
    }

    override fun getDisplayName(): String {
        return "LOCATE ME"
    }
}
