/*
 * Runs a single screen that fetches a '#'-separated catalogue of apps from a server, caches it in
 * shared preferences and lists the entries in a navigation drawer, then lets the user download,
 * install, remove or delete the selected entry. The preference keys APKNAMES, APPNAMES,
 * APDESCRIPTIONSNAMES and APPDOWNLOADLINK hold parallel lists, and currentPosition indexes all of
 * them at once, so every action reads the same slot. Downloads, catalogue loading and root
 * installs run in AsyncTask subclasses whose onPostExecute refreshes the screen, usually through
 * selectItem. That method sets which buttons are enabled from what exists on external storage and
 * under /system. Root work is done by writing shell commands into an su process, while normal
 * installs hand the apk to the system package installer.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the five action buttons, and onClick dispatches on the view
 * id.
 */
public class Main extends Activity implements View.OnClickListener {

    //AdView
    private AdView adView;

    //Sharedpreferences ID
    private final String sharedPreferencesID = "CMAppInstaller";
    /**
     * Holds the local copy of the downloaded catalogue: LoadAppInformation writes it and then
     * reads it back line by line. The path is built from the external storage root when the
     * activity instance is created.
     */
    private final String newFile = Environment.getExternalStorageDirectory().toString()+"/CMAppDownloaderInfo.txt";
    /**
     * Source of the catalogue, with one entry per line made of four '#'-separated fields: apk
     * name, app name, description and download link.
     */
    private final String appURL = "https://lists.example/supported35.txt";
    /**
     * App names shown in the drawer, in catalogue order. Drawer row i+1 maps to options[i],
     * because row 0 is the 'Apps' header.
     */
    private String[] options;
    /**
     * Index of the selected entry into every '#'-split preference list. It starts at 0 and is
     * changed only by a drawer tap.
     */
    private int currentPosition = 0;

    //Declaring variables
    private TextView body_title, body_description;
    private Button download, installNR, installR, removeR, removeSD;

    //Navigation drawer variables
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Titles swapped into the action bar by the drawer toggle. Both start as the activity title,
     * so nothing visible changes until they are reassigned.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;

    //Exception
    private String libForDspException = "libcyanogen-dsp.so";

    //Checking for root
    private boolean root = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main);

        //Setup adverts and add them to the layout
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.ad_id));
        adView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // Requests from the listed test devices are served test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("629B3BC1F3180A409576A9B0B5EA0C41")
                .addTestDevice("A8065BA98FF527ABCA20A2BB78AACA32")
                .addTestDevice("5D521439EEB3658867119DFAE974E1C7")
                .build();

        adView.loadAd(adRequest);
        // The banner is added in code to the container in the layout, so the layout itself holds
        // no ad view.
        LinearLayout layout = (LinearLayout) findViewById(R.id.advert_layout);
        layout.addView(adView);

        //Setting up and initialising variables
        body_title = (TextView) findViewById(R.id.new_main_title); //Title TextView
        body_description = (TextView) findViewById(R.id.new_main_description); //Description TextView
        download = (Button) findViewById(R.id.new_main_download); //Download App button
        installNR = (Button) findViewById(R.id.new_main_install1); //Install App Normally button
        installR = (Button) findViewById(R.id.new_main_install2); //Install App Root button
        removeR = (Button) findViewById(R.id.new_main_remove); //Remove App button
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout); //Navigation drawer
        drawerList = (ListView) findViewById(R.id.options_view); //Navigation drawer list
        removeSD = (Button) findViewById(R.id.new_main_removesd);

        // All action buttons stay hidden until an entry is chosen, because selectItem needs a
        // valid currentPosition and a stored list to decide their state.
        download.setVisibility(View.GONE);
        installNR.setVisibility(View.GONE);
        installR.setVisibility(View.GONE);
        removeR.setVisibility(View.GONE);
        removeSD.setVisibility(View.GONE);

        body_title.setText("CM App Installer");
        String description = "<b>CyanogenMod App Installer</b> is designed to install applications to your device." +
                "<br>Now supporting <b>root</b> and <b>non-root</b> methods!" +
                "<br><br>" +
                "Please make sure<br>" +
                "- You have <b>unknown sources enabled</b> in settings<br>" +
                "- An active <b>internet connection</b>" +
                "<br><br>";

        //Button Listeners
        download.setOnClickListener(this);
        installNR.setOnClickListener(this);
        installR.setOnClickListener(this);
        removeR.setOnClickListener(this);
        removeSD.setOnClickListener(this);

        mTitle = mDrawerTitle = getTitle();
        // Swaps the action bar title as the drawer opens and closes. It is registered as the
        // drawer listener and also receives home-button presses in onOptionsItemSelected.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerClosed(View v){
                getActionBar().setTitle(mTitle);
            }

            @Override
            public void onDrawerOpened(View v){
                getActionBar().setTitle(mDrawerTitle);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //Can run root commands, ask user now
        root = canRunRootCommands();
        if (root){
            description = description + "You have granted <b>root access</b>" +
                    "<br>- 'Code' in settings will show you what commands are ran" +
                    "<br>- Please use with <b>caution</b>. The root method may work where the normal version doesn't, but please <b>try installing non-root first!</b>";
        }
        body_description.setText(Html.fromHtml(description));

        //Check whether list has already been downloaded, if not, download it
        String appNames = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APPNAMES", "Error.");
        // A stored list is used without touching the network, and the placeholder 'Error.' stands
        // for no list. Otherwise LoadAppInformation fetches the list and builds the drawer when
        // done.
        if(!appNames.equals("Error.")){
            //Split the provided information
            options = appNames.split("#");
            initialiseVariables();
        }else{
            LoadAppInformation info = new LoadAppInformation();
            info.execute(appURL);
        }

        //Show the update notes
        try {
            // Compares the stored version name with the installed one. On a first run the default
            // 'Error' never matches, so the notes show and the version is saved, and they are not
            // shown again until the version changes. With no stored list, both the dialog's Ok
            // button and the branch above start a download.
            String lastVersion = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("VERSION", "Error");
            if(!lastVersion.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)){
                showUpdate();
                getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).edit().putString("VERSION", getPackageManager().getPackageInfo(getPackageName(), 0).versionName).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the update notes, then reloads the app list
     */
    public void showUpdate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("Remember, this application attempts to install CM Apps. I cannot guarantee compatibility!\n\nVersion 3.5.7 now brings:" +
                "\n- 'Contact me' button now added, so you can address me with any issues/concerns" +
                "\n- Fixed issues with the adverts causing minor battery drain" +
                "\n- Optimised download process for reduced chance of errors");
        // Dismissing with Ok always re-downloads the catalogue, so a new version picks up a
        // changed list even when an old one is cached.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadAppInformation info = new LoadAppInformation();
                info.execute(appURL);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must run after state restore so that the drawer indicator matches whether the drawer was
        // left open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so that the toggle can reload its resources for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Items that build a dialog return true at once. The refresh, contact and clear-storage
        // items break instead and fall through to the superclass call.
        switch(item.getItemId()) {
            case R.id.action_refresh:
                // Re-downloads and re-parses the catalogue, replacing every stored list and
                // rebuilding the drawer.
                LoadAppInformation t = new LoadAppInformation();
                t.execute(appURL);
                break;
            case R.id.main_settings_about:
                //Show about information
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.about_dialog); //Set this content view
                dialog.setTitle(getResources().getString(R.string.settingsmenu_about)); //Set the title
                TextView text = (TextView) dialog.findViewById(R.id.about_dialog_text); //Get the TextView from the layout
                text.setText(getResources().getString(R.string.settingsmenu_about_description)); //Set the description

                // Left empty if the package lookup throws, so the text then ends in 'Version '
                // with nothing after it.
                String versionName = "";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                text.append("\n\nVersion "+versionName);

                //Set the alertdialog room for cancelled
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling with back dismisses the dialog explicitly. The same pattern
                    // repeats for the changelog, code and su dialogs below.
                    public void onCancel(DialogInterface dialog2) {
                        dialog.dismiss();
                    }
                });

                //Show the dialog
                dialog.show();
                return true;
            case R.id.main_settings_donate:
                //Show donate
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Donate");
                builder.setMessage("If you like my work, please consider buying me a beer! :)");
                // Opens the donation page in whatever app handles ACTION_VIEW for that link.
                builder.setPositiveButton("Paypal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=developer%40mail%2eexample&lc=GB&no_note=0&currency_code=GBP&bn=PP%2"));
                        startActivity(browserIntent);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();
                return true;
            case R.id.main_settings_contact:

                // The message body is prefilled with the device model, the root state from the
                // startup check and the Android release, and the chooser lets the user pick a mail
                // app.
                String myDeviceModel = android.os.Build.MODEL;
                String androidVersion = android.os.Build.VERSION.RELEASE;
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"developer@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                if(root) i.putExtra(Intent.EXTRA_TEXT, "\n\n" + myDeviceModel + ", rooted, running " + androidVersion);
                else i.putExtra(Intent.EXTRA_TEXT, "\n\n" + myDeviceModel + ", not rooted, running " + androidVersion);
                startActivity(Intent.createChooser(i, "Send email"));

                break;
            case R.id.main_settings_changelog:
                //Show the changelog
                final Dialog dialog2 = new Dialog(this);
                dialog2.setContentView(R.layout.about_dialog); //Set this content view
                dialog2.setTitle(getResources().getString(R.string.settingsmenu_changelog)); //Set the title
                TextView text1 = (TextView) dialog2.findViewById(R.id.about_dialog_text); //Get the TextView from the layout
                text1.setText(getResources().getString(R.string.settingsmenu_changelog_log)); //Set the description
                //Set the alertdialog room for cancelled
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog3) {
                        dialog2.dismiss();
                    }
                });

                //Show the dialog
                dialog2.show();
                return true;
            case R.id.main_settings_code:
                //Show what the app runs
                final Dialog dialog3 = new Dialog(this);
                dialog3.setContentView(R.layout.about_dialog); //Set this content view
                dialog3.setTitle(getResources().getString(R.string.settingsmenu_code)); //Set the title
                TextView text2 = (TextView) dialog3.findViewById(R.id.about_dialog_text); //Get the TextView from the layout
                text2.setText(getResources().getString(R.string.settingsmenu_code_code)); //Set the description
                //Set the alertdialog room for cancelled
                dialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog4) {
                        dialog3.dismiss();
                    }
                });

                //Show the dialog
                dialog3.show();
                return true;
            case R.id.main_settings_requestsu:
                //Show information about SU
                final Dialog dialog4 = new Dialog(this);
                dialog4.setContentView(R.layout.about_dialog); //Set this content view
                dialog4.setTitle(getResources().getString(R.string.settingsmenu_requestsu)); //Set the title
                TextView text3 = (TextView) dialog4.findViewById(R.id.about_dialog_text); //Get the TextView from the layout
                text3.setText(getResources().getString(R.string.settingsmenu_requestsu_log)); //Set the description
                //Set the alertdialog room for cancelled
                dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog5) {
                        dialog4.dismiss();
                    }
                });

                //Show the dialog
                dialog4.show();
                return true;
            // Deletes the whole download folder, then selectItem re-reads storage so that download
            // is re-enabled and install and SD removal are disabled. selectItem indexes the stored
            // lists, so this item relies on a list having been loaded.
            case R.id.main_settings_clearsd:
                recursiveDelete(new File(Environment.getExternalStorageDirectory().toString()+"/CMApps/"));
                selectItem();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.settingsmenu_clearsd_deleted), Toast.LENGTH_SHORT).show();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity goes away. onPause and onResume below forward
        // the other lifecycle events.
        adView.destroy();
        super.onDestroy();
    }

    //Click listeners
    @Override
    public void onClick(View v) {
        // Each button works on the entry at currentPosition.
        switch (v.getId()){
            case R.id.new_main_download:
                // A new task is created on each click, since an AsyncTask instance can be executed
                // only once.
                DownloadApk downloadAPK = new DownloadApk();
                downloadAPK.execute();
                break;
            case R.id.new_main_install1:
                //Install apk onclick
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(
                        new File(
                                Environment.getExternalStorageDirectory() + "/CMApps/" + getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.").split("#")[currentPosition] + ".apk")
                ), "application/vnd.android.package-archive");
                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
            case R.id.new_main_install2:

                // backup is true when /system/app already holds an apk of the same name, so
                // FileInstaller moves that file aside to .bak before copying.
                FileInstaller installerAPK = new FileInstaller(currentPosition, getCheck(currentPosition, "apk"));
                installerAPK.execute();

                break;
            case R.id.new_main_remove:

                // backup is true when a .bak is present, so uninstallFile restores it after
                // removing the installed apk.
                uninstallFile(currentPosition, getCheck(currentPosition, "bak"));

                break;
            case R.id.new_main_removesd:
                removeIndividualApp();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes only the downloaded copy of the selected entry on external storage. The lib entry is
     * stored under its own name without '.apk', matching how DownloadApk saved it.
     */
    private void removeIndividualApp(){
        String placedName = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.").split("#")[currentPosition];

        File f;

        if (!placedName.equals(libForDspException)){
            f = new File(Environment.getExternalStorageDirectory().toString()+"/CMApps/" + placedName + ".apk");
        }else{
            f = new File(Environment.getExternalStorageDirectory().toString()+"/CMApps/" + libForDspException);
        }

        // File.delete returns false rather than throwing when the file is missing or cannot be
        // removed.
        boolean delete = f.delete();

        if(delete) {
            Toast.makeText(getApplicationContext(), "Removed.", Toast.LENGTH_SHORT).show();
            selectItem();
        } else {
            Toast.makeText(getApplicationContext(), "Error. Cannot delete from SDCard", Toast.LENGTH_SHORT).show();
        }

        // Runs on both outcomes, so the buttons always reflect what remains on storage.
        selectItem();
    }

    /**
     * Builds the drawer from options, matching each name to an icon resource named after the
     * lower-cased apk name in the same slot of APKNAMES. For example, apk 'Foo' looks up
     * 'drawable/foo'.
     */
    public void initialiseVariables(){

        String[] apkValues = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.").split("#");

        List<Instance> instanceList = new ArrayList<Instance>();
        // Row 0 is a header, which is why the click handler below subtracts one from the row
        // position.
        instanceList.add(new Instance("Apps", true));
        for (int i = 0; i < options.length; i++){
            Drawable rawImage = null;
            try {
                String drawableID = "";
                if (!apkValues[i].equals(libForDspException)){
                    drawableID = "drawable/"+apkValues[i].toLowerCase();
                }else{
                    drawableID = "drawable/lib";
                }
                // getIdentifier returns 0 when no such drawable exists, and getDrawable(0) then
                // throws, landing in the catch that substitutes the question-mark icon. A missing
                // APKNAMES slot also ends up there.
                int imageResource = getResources().getIdentifier(drawableID, null, getPackageName());
                rawImage = getResources().getDrawable(imageResource);
            }catch (Exception e){
                rawImage = getResources().getDrawable(R.drawable.question);
            }finally {
                // Runs on both paths, so every option gets exactly one row even when its icon is
                // missing.
                instanceList.add(new Instance(options[i],false, rawImage));
            }
        }
        drawerList.setAdapter(new MainAdapter(this, R.layout.item, instanceList));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps on the header row are ignored. Row 3, for example, selects options[2].
                if (position!=0){
                    currentPosition = position-1;
                    selectItem();
                    drawerLayout.closeDrawers();
                }
            }
        });
    }

    /**
     * Shows the selected entry's name and description, then sets which actions are possible from
     * what is on external storage, what is under /system and whether root was granted. It indexes
     * each '#'-split list at currentPosition, so it needs a stored catalogue long enough for that
     * index.
     */
    public void selectItem(){
        //Setup new views for each item
        SharedPreferences s = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE);

        String[] appNames = s.getString("APPNAMES", "Error.").split("#");
        if(!appNames.equals("Error.")){
            body_title.setText(appNames[currentPosition]);
        }

        String[] appDescriptions = s.getString("APDESCRIPTIONSNAMES", "Error.").split("#");
        if(!appDescriptions.equals("Error.")){
            body_description.setText(appDescriptions[currentPosition]);
        }

        download.setVisibility(View.VISIBLE);
        installNR.setVisibility(View.VISIBLE);
        installR.setVisibility(View.VISIBLE);
        removeR.setVisibility(View.VISIBLE);
        removeSD.setVisibility(View.VISIBLE);

        //Booleans for what to do
        download.setEnabled(!getSDCardCheck()[currentPosition]);
        // Together with the line above, this enables download only when the file is absent from
        // the download folder, and SD removal only when it is present.
        removeSD.setEnabled(getSDCardCheck()[currentPosition]);
        // The install and remove buttons start disabled and are switched on below only when their
        // conditions hold.
        installR.setEnabled(false);
        removeR.setEnabled(false);
        installNR.setEnabled(false);

        // Root install needs both root and a downloaded file.
        if (root){
            if (getSDCardCheck()[currentPosition]){
                installR.setEnabled(true);
            }
        }

        if (getSDCardCheck()[currentPosition]){
            // Entry 6 never gets the normal install button, whatever is on storage.
            if (currentPosition != 6){
                installNR.setEnabled(true);
            }
        }

        // Root removal requires an apk of that name under /system/app, as reported by getCheck, as
        // well as root.
        if (getCheck(currentPosition, "apk") && root){
            removeR.setEnabled(true);
        }
    }

    /**
     * Return true if apk to be deleted is in /system/app/
     * @param position The current app position
     * @return If found in /system/app/
     */
    private boolean getCheck(int position, String extension){
        String appNames = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.");
        // With no stored list there is nothing to check, and the method returns false.
        if (!appNames.equals("Error.")){
            String apks = appNames.split("#")[position];

            // Slot 6 ignores the extension and looks for the lib file under /system/lib/soundfx,
            // so for that slot the 'apk' and 'bak' checks give the same answer.
            if (position==6){
                File f = new File("/system/lib/soundfx/" + libForDspException);
                if (f.exists()){
                    return true;
                }
            }else{
                File f = new File("/system/app/" + apks + "." + extension);
                if(f.exists()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports whether su yields a root shell by writing 'id' into the su process and accepting
     * only a reply that contains 'uid=0'. It blocks while waiting for that reply, so a su prompt
     * holds the caller until the user answers.
     */
    public static boolean canRunRootCommands() {
        boolean retval = false;
        Process suProcess;

        try {
            // Creates the download folder as a side effect, whether or not root is granted.
            File f = new File(Environment.getExternalStorageDirectory().toString()+"/CMApps/");
            f.mkdirs();
            suProcess = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(suProcess
                    .getOutputStream());
            DataInputStream osRes = new DataInputStream(suProcess
                    .getInputStream());

            if (null != os && null != osRes) {
                // Getting the id of the current user to check if this
                // was
                // successful
                os.writeBytes("id\n");
                os.flush();

                // A null reply means su ended without output, which is treated the same as a
                // refusal.
                String currUid = osRes.readLine();
                boolean exitSu = false;
                if (null == currUid) {
                    retval = false;
                    exitSu = true;
                    Log.d("ROOT", "Can't get root access or denied by user");
                } else if (true == currUid.contains("uid=0")) {
                    retval = true;
                    exitSu = true;
                    Log.d("ROOT", "Root access granted");
                } else {
                    retval = false;
                    exitSu = true;
                    Log.d("ROOT", "Root access rejected: " + currUid);
                }

                // Every branch sets exitSu, so once a reply arrives the shell is always told to
                // exit.
                if (exitSu) {
                    os.writeBytes("exit\n");
                    os.flush();
                }
            }
        } catch (Exception e) {
            // Can't get root !
            // Probably broken pipe exception on trying to write to output
            // pipe of su binary if it does not exist or for any other
            // reason
            retval = false;
            Log.d("ROOT",
                    "Root access rejected [" + e.getClass().getName() + "] : "
                            + e.getMessage());
        }
        return retval;
    }

    /**
     * Shared success dialog for root install and removal. It has no buttons, so the user closes it
     * by cancelling it.
     */
    private void processCompleteDialog() {
        Dialog d = new Dialog(Main.this);
        d.setTitle("Complete");
        d.setContentView(R.layout.about_dialog);
        TextView w = (TextView) d.findViewById(R.id.about_dialog_text);
        w.setText("The Process was completed.");
        d.show();
    }

    /**
     * Copies the downloaded file for one slot into /system with root on a background thread,
     * showing fixed progress steps. position and backup are captured when the task is created, so
     * a later selection change does not affect a running install.
     */
    class FileInstaller extends AsyncTask<String, Integer, Boolean> {

        int position;
        ProgressDialog progressDialog;
        boolean backup;

        public FileInstaller(int position, boolean backup){
            this.position = position;
            this.backup = backup;
        }

        @Override
        protected void onPreExecute() {

            // Outside taps cannot close this dialog while the shell commands run.
            progressDialog = new ProgressDialog(Main.this);
            progressDialog.setMessage("Installing apk\nPlease don't exit this dialog.");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            Process p = null;
            try {

                String apkNames = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.");

                // Without a stored list the method skips everything and returns false below.
                if (!apkNames.equals("Error.")){
                    String apk = apkNames.split("#")[position];

                    // The percentages are fixed checkpoints between writing commands, not measured
                    // copy progress.
                    publishProgress(10);
                    // Commands are written into su's standard input and run only as the shell
                    // reads them. Nothing is waited on until waitFor at the end.
                    p = Runtime.getRuntime().exec("su");
                    PrintStream stdin = new PrintStream(p.getOutputStream());
                    publishProgress(20);
                    stdin.println("su");
                    publishProgress(30);
                    // /system is remounted writable for the copy and remounted read-only after it.
                    stdin.println("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system");
                    publishProgress(40);

                    // The existing apk is renamed to .bak before being overwritten, so that
                    // uninstallFile can later restore it.
                    if (backup){
                        stdin.println("mv " + shellQuote("/system/app/" + apk + ".apk") + " " + shellQuote("/system/app/" + apk + ".bak"));
                        publishProgress(45);
                    }

                    if (!apk.equals(libForDspException)){
                        // shellQuote keeps spaces or quotes in the name from splitting the shell
                        // argument or ending it early.
                        String copyCommand = "cat " + shellQuote(Environment.getExternalStorageDirectory().toString() + "/CMApps/" + apk + ".apk") + " > " + shellQuote("/system/app/" + apk + ".apk");
                        stdin.println(copyCommand);
                        // s holds the copy's exit status, so the final 'exit $s' makes the su
                        // process exit with it. The chmod and remount in between do not change the
                        // result.
                        stdin.println("s=$?");
                        Log.i("CM App Installer", "Copying command: " + copyCommand);

                        publishProgress(65);
                        // Mode 644 gives the owner read and write access and everyone else read
                        // access.
                        stdin.println("chmod 644 " + shellQuote("/system/app/" + apk + ".apk"));
                    }else{
                        // The lib file keeps its own name and is copied to /system/lib/soundfx
                        // instead of /system/app.
                        stdin.println("cat " + Environment.getExternalStorageDirectory().toString() + "/CMApps/" + libForDspException + " > /system/lib/soundfx/" + libForDspException);
                        stdin.println("s=$?");
                        Log.i("CM App Installer", "Copying command: cat " + Environment.getExternalStorageDirectory().toString() + "/CMApps/" + libForDspException + " > /system/lib/soundfx/" + libForDspException);

                        publishProgress(65);
                        stdin.println("chmod 644 /system/lib/soundfx/" + libForDspException);
                    }
                    publishProgress(75);
                    stdin.println("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");
                    // Ends the shell with the copy status, and closing stdin afterwards ensures
                    // the shell sees end of input.
                    stdin.println("exit $s");
                    publishProgress(95);
                    stdin.close();
                    publishProgress(100);
                    Thread.sleep(1000);
                    // waitFor returns su's exit code, so a zero copy status gives true. For
                    // example, a failing cat leaves a non-zero s and the task returns false.
                    return p.waitFor() == 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                //Toasts must be shown from the UI thread
                final Exception error = e;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error of "+error, Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread: success shows the completion dialog, while any false result,
            // including having no list, shows the error toast. selectItem refreshes the buttons
            // either way.
            progressDialog.dismiss();
            if (aBoolean){
                processCompleteDialog();
            }else{
                Toast.makeText(getApplicationContext(), "Error: Please check 'known issues' in the play store link", Toast.LENGTH_SHORT).show();
            }
            selectItem();
        }

    }

    /**
     * Removes the installed apk from /system/app with root and, when backup is true, moves the
     * .bak copy back into place with the usual permissions. It runs on the calling thread and
     * shows the completion dialog as soon as the commands are written and stdin is closed, without
     * waiting for the shell or reading its exit code.
     */
    public void uninstallFile(int position, boolean backup) {
        try {
            String apkNames = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.");

            if (!apkNames.equals("Error.")) {
                String apk = apkNames.split("#")[position];

                Process p = Runtime.getRuntime().exec("su");
                PrintStream stdin = new PrintStream(p.getOutputStream());
                stdin.println("su");
                stdin.println("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system");
                stdin.println("rm -r " + shellQuote("/system/app/" + apk + ".apk"));
                if (backup){
                    stdin.println("mv " + shellQuote("/system/app/" + apk + ".bak") + " " + shellQuote("/system/app/" + apk + ".apk"));
                    stdin.println("chmod 644 " + shellQuote("/system/app/" + apk + ".apk"));
                }
                stdin.println("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");
                stdin.close();
                processCompleteDialog();
            }

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error of "+e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps a value in single quotes for the shell, closing and reopening the quote around each
     * embedded quote. For example, it's becomes 'it'\''s', which the shell reads back as it's.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Returns one flag per catalogue slot, true when that slot's download is in the download
     * folder. Slot 6 looks for the lib file name and the others look for '<name>.apk'. It returns
     * null when no list is stored, so callers index it only after a list has been saved.
     */
    private boolean[] getSDCardCheck (){
        String dir = Environment.getExternalStorageDirectory() + "/CMApps/";
        String apkNames = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.");
        boolean[] statusOfSDCard = null;

        if (!apkNames.equals("Error.")){
            String[] apks = apkNames.split("#");
            // New boolean arrays start all false, so only the files that are found need setting.
            statusOfSDCard = new boolean[apks.length];
            for(boolean b: statusOfSDCard){
                b = false;
            }

            for (int i = 0; i < apks.length; i++){
                if (i != 6){
                    File f = new File(dir + apks[i] + ".apk");
                    if (f.exists()){
                        statusOfSDCard[i] = true;
                    }
                }else{
                    File f = new File(dir + libForDspException);
                    if (f.exists()){
                        statusOfSDCard[i] = true;
                    }
                }
            }
        }

        return statusOfSDCard;
    }

    /**
     * Deletes children before their directory, since a directory must be empty to be deleted, so
     * CMApps/a.apk goes before CMApps itself. The results of delete are not checked, so failures
     * pass silently.
     */
    private void recursiveDelete(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()){
            for (File child : fileOrDirectory.listFiles()) {
                recursiveDelete(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Downloads the catalogue to newFile in the background, then on the UI thread parses it,
     * stores the four parallel '#'-joined lists in shared preferences and rebuilds the drawer. The
     * URL arrives as the first execute argument.
     */
    class LoadAppInformation extends AsyncTask<String, Integer, Boolean> {

        Dialog dialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);

                url.openConnection();

                // The whole response is copied to newFile in 1024-byte chunks. count is how much
                // each read filled, so the last partial chunk is written exactly.
                InputStream input = new BufferedInputStream(url.openStream());

                File f = new File(newFile);

                OutputStream output = new FileOutputStream(f);

                byte data[] = new byte[1024];

                int total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any network or file error returns false, which onPostExecute reports as a
                // missing connection.
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            // Outside taps cannot close the download dialog, and every path through onPostExecute
            // dismisses it.
            dialog = new Dialog(Main.this);
            dialog.setTitle("Downloading");
            dialog.setContentView(R.layout.download_list);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Parsing happens in onPostExecute, so the file read runs on the UI thread.
            if (aBoolean) {
                //Toast complete
                Toast.makeText(getApplicationContext(), "Finished downloading info.", Toast.LENGTH_SHORT).show();
                try {
                    //Initialising the buffered reader
                    BufferedReader in = new BufferedReader(new FileReader(newFile)); //Create the buffered reader and read from the downloaded list

                    String saveString = ""; //String to be added to SharedPreferences
                    List<String> apkNames = new ArrayList<String>(); //The APK names
                    List<String> appNames = new ArrayList<String>(); //The App names
                    List<String> appDescriptions = new ArrayList<String>(); //The App descriptions
                    List<String> appDownloadLink = new ArrayList<String>(); //The App download links

                    int count = 0;

                    //Reading the file
                    while (in.ready()) {
                        // Each line must have at least four '#' fields. A shorter line throws,
                        // landing in the catch below with the 'Server offline' toast and leaving
                        // the stored lists unchanged.
                        String s = in.readLine(); //Read the next line
                        saveString += s + "/n"; //Adding string to the string to save

                        //Storing this information in the arrays
                        String[] info = s.split("#");
                        apkNames.add(info[0]);
                        appNames.add(info[1]);
                        appDescriptions.add(info[2]);
                        appDownloadLink.add(info[3]);
                        count++;
                    }
                    in.close();

                    String apkNamesString = "";
                    String appNamesString = "";
                    String appDescriptionsString = "";
                    String appDownloadString = "";

                    // Each list is re-joined with a trailing '#'. For example, apk names 'A' and
                    // 'B' give 'A#B#', which split turns back into two items, keeping the four
                    // lists aligned by index.
                    for (int i = 0; i < appNames.size(); i++) {
                        apkNamesString = apkNamesString + apkNames.get(i) + "#";
                        appNamesString = appNamesString + appNames.get(i) + "#";
                        appDescriptionsString = appDescriptionsString + appDescriptions.get(i) + "#";
                        appDownloadString = appDownloadString + appDownloadLink.get(i) + "#";
                    }

                    SharedPreferences s = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE);
                    SharedPreferences.Editor e = s.edit();
                    e.putBoolean("CAN_HAS_LIST", true);
                    e.putString("APKNAMES", apkNamesString);
                    e.putString("APPNAMES", appNamesString);
                    e.putString("APDESCRIPTIONSNAMES", appDescriptionsString);
                    e.putString("APPDOWNLOADLINK", appDownloadString);
                    // commit writes synchronously, so the read just after it sees the new values.
                    e.commit();

                    String[] AppNames = s.getString("APPNAMES", "Error.").split("#");

                    if (!AppNames.equals("Error.")) {
                        // options is replaced before initialiseVariables, which builds the drawer
                        // from it.
                        options = AppNames;
                        initialiseVariables();
                    }

                    dialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error : Server offline..", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error, list not downloaded. Make sure you have an active internet connection.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
    }

    /**
     * Downloads the selected app to the SD card
     */
    class DownloadApk extends AsyncTask<String, Integer, Boolean>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // Outside taps cannot close the progress dialog while the download runs.
            progressDialog = new ProgressDialog(Main.this);
            progressDialog.setMessage("Downloading apk\nYour download should start in about 5 - 10 seconds. Please don't exit this dialog.");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                // onPostExecute runs on the UI thread, so this half-second pause holds that thread
                // before the dialog closes.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            if (!aBoolean){
                Toast.makeText(getApplicationContext(), "Error, apk not downloaded. Make sure you have an active internet connection.", Toast.LENGTH_LONG).show();
            }

            // Refreshes the buttons so that a successful download enables install and SD removal.
            selectItem();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            File downloaded = null;
            try {

                    // The index is read once on the background thread, then used for both the name
                    // and the link lists.
                    int position = currentPosition;
                    String apkNameString = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APKNAMES", "Error.");
                    String appDownloadLinks = getSharedPreferences(sharedPreferencesID, MODE_PRIVATE).getString("APPDOWNLOADLINK", "Error.");

                    // Without a stored list nothing is downloaded, and the task still returns
                    // true.
                    if (!apkNameString.equals("Error.")){
                        String[] apkNames = apkNameString.split("#");
                        String[] appDownload = appDownloadLinks.split("#");

                        String file = appDownload[position];
                        String placedName = apkNames[position];

                        URL url = new URL(file);
                        URLConnection conn = url.openConnection();
                        conn.connect();

                        // getContentLength returns -1 when the server sends no length. In that
                        // case no progress is published and the bar stays at zero.
                        int fileLength = conn.getContentLength();

                        InputStream input = new BufferedInputStream(url.openStream());

                        OutputStream output;
                        // The download folder is created first, since FileOutputStream does not
                        // create missing directories.
                        new File(Environment.getExternalStorageDirectory().toString()+"/CMApps/").mkdirs();

                        // The lib entry is saved under its own file name and every other entry as
                        // '<apk name>.apk', matching what getSDCardCheck and the installers look
                        // for.
                        if (!placedName.equals(libForDspException)){
                            downloaded = new File(Environment.getExternalStorageDirectory().toString()+"/CMApps/" + placedName + ".apk");
                        }else{
                            downloaded = new File(Environment.getExternalStorageDirectory().toString()+"/CMApps/" + libForDspException);
                        }
                        output = new FileOutputStream(downloaded);

                        byte data[] = new byte[2048];

                        int total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // The long multiply avoids int overflow on large files. For example,
                            // 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50
                            // percent.
                            if (fileLength > 0) publishProgress((int) (total * 100L / fileLength));
                            output.write(data, 0, count);
                        }

                        output.flush();
                        output.close();
                        input.close();
                    }

            } catch (Exception e) {
                e.printStackTrace();
                //A download that broke off leaves no part of the file behind
                if (downloaded != null){
                    downloaded.delete();
                }
                return false;
            }

            return true;
        }
    }



    @Override
    protected void onResume() {
        // Lets the banner resume loading, while onPause below pauses it when the activity goes
        // into the background.
        adView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }
}
