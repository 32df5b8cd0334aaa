package indi.shinado.piping.pipes.impl.action.mylocation

import android.content.Context
import android.location.LocationManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.common.WrapImageLoader
import indi.shinado.piping.pipes.R
import java.util.Locale

/**
 * The card of a location: a title (who it comes from), the coordinates, the place name, the
 * signed-in user's profile and an action button that a caller may set. Text follows the
 * console's typeface.
 */
class MyLocationView(console: Console, private val context: Context, parent: ViewGroup?, title: String) {

    private val view = LayoutInflater.from(context).inflate(R.layout.view_my_location, parent, false)

    init {
        text(R.id.location_title, title)
        val typeface = (console as? DeviceConsole)?.typeface
        for (id in intArrayOf(R.id.location_title, R.id.location_coordinates, R.id.location_name, R.id.location_user_name)) {
            view.findViewById<TextView>(id).typeface = typeface
        }
    }

    private fun text(id: Int, text: String?) {
        view.findViewById<TextView>(id).text = text
    }

    fun withUserInfo(nickName: String?, profilePic: String?, invitationCode: String?, level: Int) {
        view.findViewById<View>(R.id.location_user).visibility = View.VISIBLE
        text(R.id.location_user_name, "$nickName #$invitationCode")
        WrapImageLoader.getInstance().displayImage(profilePic, view.findViewById<ImageView>(R.id.location_user_picture))
    }

    /** The device's own location: the latest fix any enabled provider of the location service has. */
    fun load(): View {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location == null) {
            text(R.id.location_coordinates, "Location unavailable.")
            return view
        }
        return load(location.latitude, location.longitude, null, null)
    }

    /** A given location; from, when set, replaces the title. */
    fun load(latitude: Double, longitude: Double, name: String?, from: String?): View {
        if (from != null) text(R.id.location_title, from)
        text(R.id.location_coordinates, String.format(Locale.US, "%.5f, %.5f", latitude, longitude))
        text(R.id.location_name, name)
        return view
    }

    fun overrideActionButton(label: String, listener: View.OnClickListener) {
        val button = view.findViewById<TextView>(R.id.location_action)
        button.text = label
        button.setOnClickListener(listener)
        button.visibility = View.VISIBLE
    }
}
