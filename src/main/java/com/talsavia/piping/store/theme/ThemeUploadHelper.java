/*
 * Uploads the current theme as a new shared theme. The user picks a screenshot and fills in name,
 * author and email; then the wallpaper, font and screenshot go to the SaaS file store, and a
 * ThemeLegacy record holding the config JSON is saved. The fragment must forward its
 * onActivityResult to handleImagePicked, which stores the picked file and opens the details
 * dialog. Each upload step reports through OnUploadListener, and the next step starts only from
 * that callback, so a failed file upload stops the chain. Each network step shows its own progress
 * dialog on the fragment's context.
 */
package com.talsavia.piping.store.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talsavia.core.R;
import com.ss.aris.open.util.FileUtil;
import com.ss.common.util.android.ImageFilePath;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.saas.IProgressCallback;
import indi.shinado.piping.saas.ISFile;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class ThemeUploadHelper {
    /**
     * Supplies the context, the strings and the activity-result channel; each step reads its
     * context from it when it runs.
     */
    private Fragment fragment;
    /**
     * Set by handleImagePicked and read by uploadScreenshot, the last file step, so a pick must
     * come before the upload chain starts.
     */
    private File screenshotFile;

    ThemeUploadHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Asks for the screenshot to upload with the current theme; the pick comes back to
     * handleImagePicked.
     */
    void startUpload() {
        // Request code 0; handleImagePicked does not check it, so any successful result the
        // fragment forwards is taken as the screenshot.
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
    }

    private Context getContext(){
        return fragment.getContext();
    }

    private String getString(int resId){
        return fragment.getString(resId);
    }

    /**
     * Saves the record with the theme config as JSON text; the progress dialog closes on either
     * result and is followed by a success dialog or an error toast.
     */
    private void uploadLegacyTheme(final ThemeLegacy theme) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle(getString(R.string.theme_uploading));
        dialog.show();
        ISObject object = SaasFactory.getObject(getContext(), "ThemeLegacy");
        if (object != null){
            object.put("sId", theme.sId);
            object.put("name", theme.name);
            object.put("author", theme.author);
            object.put("email", theme.email);
            object.put("screenshot", theme.screenshot);
            object.put("theme", theme.theme);
            object.save(new ISucceedCallback() {
                @Override
                public void onSucceed(String response) {
                    dialog.dismiss();
                    showUploadSuccess();
                }

                @Override
                public void onFail(String errResponse) {
                    dialog.dismiss();
                    showUploadError(errResponse);
                }
            });
        }

    }

    private void uploadScreenshot(final OnUploadListener onUploadListener) {
        byte[] bytes = FileUtil.getBytes(screenshotFile);
        // The upload is always named screenshot.jpg, whatever format was picked; the listener gets
        // the location the file store returned.
        uploadBytes(getString(R.string.theme_screenshot_uploading), "screenshot.jpg", bytes, new OnUploadListener() {
            @Override
            public void onUploaded(String path) {
                onUploadListener.onUploaded(path);
            }
        });
    }

    private void uploadFont(InternalConfigs configs, final OnUploadListener onUploadListener) {
        String font = configs.getFontPath();
        // An empty font path means no custom font; the chain goes on with an empty string instead
        // of uploading.
        if (font.isEmpty()){
            onUploadListener.onUploaded("");
        } else {
            uploadFileFromPath(fragment.getString(R.string.theme_font_uploading), font, onUploadListener);
        }
    }

    private void showUploadError(String msg){
        Toast.makeText(getContext(), "Upload failed: " + msg, Toast.LENGTH_SHORT).show();
    }

    private void uploadFileFromPath(String msg, String path, final OnUploadListener onUploadListener){
        byte[] bytes = FileUtil.getBytes(path);
        // The stored upload keeps the file name taken from the path.
        String name = FileUtil.getName(path);
        uploadBytes(msg, name, bytes, onUploadListener);
    }

    /**
     * Called only on success, with the location the file store returned, or with an empty string
     * when a step has nothing to upload.
     */
    private interface OnUploadListener{
        void onUploaded(String path);
    }

    // Uploads wallpaper, then font, then screenshot, and finally the theme record
    private void uploadTheme(final String name, final String author, final String email) {
        final InternalConfigs configs = new InternalConfigs(getContext());
        // One JSON object collects the locations from every step; it is turned into text only in
        // the last callback, after all of them are in.
        final JSONObject theme = configs.toJsonObject();
        uploadWallpaper(configs, new OnUploadListener() {
            @Override
            public void onUploaded(String path) {
                try {
                    // Sets the wallpaper entry to the uploaded location, or to an empty string
                    // when the system wallpaper is not in use.
                    theme.put("7", path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                uploadFont(configs, new OnUploadListener() {
                    @Override
                    public void onUploaded(String path) {
                        try {
                            // Same for the font entry, which stays empty when no custom font is
                            // set.
                            theme.put("d", path);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        uploadScreenshot(new OnUploadListener() {
                            @Override
                            public void onUploaded(String screenshotURL) {
                                ThemeLegacy item = new ThemeLegacy();
                                item.name = name;
                                item.author = author;
                                item.screenshot = screenshotURL;
                                item.email = email;
                                item.theme = theme.toString();
                                uploadLegacyTheme(item);
                            }
                        });
                    }
                });
            }
        });
    }

    private void uploadWallpaper(InternalConfigs configs, final OnUploadListener callback) {
        if (configs.isSystemWallpaper()){
            // Takes the current system wallpaper as a bitmap and encodes it as a JPEG at quality
            // 100 before upload.
            Bitmap bitmap = ((BitmapDrawable) WallpaperManager
                    .getInstance(getContext().getApplicationContext()).getDrawable())
                    .getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();
            uploadBytes(fragment.getString(R.string.theme_wallpaper_uploading), "wallpaper.jpg", bytes, new OnUploadListener() {
                @Override
                public void onUploaded(String path) {
                    callback.onUploaded(path);
                }
            });
        } else {
            // A wallpaper that is not the system one is not uploaded, so its entry becomes empty.
            callback.onUploaded("");
        }
    }

    private void showThemeDetailDialog(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_theme_detail, null);
        final EditText name = (EditText) view.findViewById(talsavia.indi.piping.R.id.name);
        final EditText author = (EditText) view.findViewById(talsavia.indi.piping.R.id.author);
        final EditText email = (EditText) view.findViewById(talsavia.indi.piping.R.id.email);
        new AlertDialog.Builder(getContext()).setTitle(R.string.theme_details_title).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String enteredName = name.getText().toString();
                        String enteredAuthor = author.getText().toString();
                        String enteredEmail = email.getText().toString();
                        // Name and author are always required. An empty email is refused only when
                        // SystemInfo's id is even. Example: id 7 with no email passes, and id 8
                        // with no email shows the fill-all-fields toast.
                        if (enteredAuthor.isEmpty() || enteredName.isEmpty() ||
                                (enteredEmail.isEmpty() && new SystemInfo(getContext()).getId()%2 == 0)){
                            Toast.makeText(getContext(), R.string.fill_all_fields,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            dialogInterface.dismiss();
                            uploadTheme(enteredName, enteredAuthor, enteredEmail);
                        }
                    }
                }).show();
    }

    private void uploadBytes(String prompt, String fileName, byte[] bytes, final OnUploadListener callback) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // A horizontal bar from 0 to 100 matches the percent that onProgress reports.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle(prompt);
        progressDialog.setMax(100);
        progressDialog.show();

        ISFile file = SaasFactory.getFile(getContext(), fileName, bytes);
        if (file != null){
            file.save(new ISucceedCallback() {
                @Override
                public void onSucceed(String savedTo) {
                    // The next step starts before this dialog is dismissed, so the next step's
                    // dialog is created while this one is still showing.
                    callback.onUploaded(savedTo);
                    progressDialog.dismiss();
                }

                @Override
                public void onFail(String errResponse) {
                    // The listener is not called on failure, so the steps after this one in
                    // uploadTheme never start.
                    Toast.makeText(getContext(), "Upload file failed: " +
                            errResponse, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }, new IProgressCallback() {
                @Override
                public void onProgress(int percent) {
                    progressDialog.setProgress(percent);
                }
            });
        }
    }

    private void showUploadSuccess() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.succeed)
                .setMessage(R.string.msg_theme_uploaded)
                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    void handleImagePicked(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one without a URI, does nothing and leaves screenshotFile as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImageURI = data.getData();
            if (selectedImageURI != null){
                // Resolves the content URI to a file path so that FileUtil can read the bytes
                // later in uploadScreenshot.
                String path = ImageFilePath.getPath(getContext(), selectedImageURI);
                screenshotFile = new File(path);
                showThemeDetailDialog();
            }
        }
    }
}
