/*
 * Offers the phone's contacts as items, reading each row's id, lookup key and display name from
 * the contacts provider and joining the first two into a lookup URI that becomes the item's
 * executable. refresh rebuilds the whole item map from that query. Running an item opens its URI
 * with a view intent, and piped input is ignored and does the same.
 */
package indi.shinado.piping.pipes.impl.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.ContextCompat;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

/**
 * The phone's contacts (none without the contacts permission): one item per contact, executable
 * its lookup URI; running one opens the contact.
 */
public class AppContactPipe extends BasePipe {

    public AppContactPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "contact";
    }

    /** Without the contacts permission it asks the console for it, and loads the contacts once granted. */
    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener loadedListener, int loadID) {
        super.load(translator, loadedListener, loadID);
        // The check comes after super.load; if the user grants the permission later, the
        // callback's refresh fills the items.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            console.requestPermission(new String[]{Manifest.permission.READ_CONTACTS}, (granted, ask) -> {
                if (granted) refresh();
            });
        }
    }

    @Override
    public void refresh() {
        clearMap();
        String[] columns = {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME};
        // try-with-resources closes the cursor; a null cursor from the query is allowed there and
        // is also stopped by the loop's null check.
        try (Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(2);
                // Rows without a display name are skipped, since the name is the item's text and
                // its search key.
                if (name == null) continue;
                // Column 0 is _ID and column 1 is LOOKUP_KEY, following the order of the columns
                // array above.
                Uri uri = Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
                putItemInMap(new Pipe(id, name, translator.getName(name), uri.toString()));
            }
        } catch (SecurityException e) {
            // no permission to read contacts: no items
        }
    }

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rs.getExecutable()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        execute(rs, callback);
    }
}
