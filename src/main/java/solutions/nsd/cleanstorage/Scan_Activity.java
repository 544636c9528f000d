/*
 * Walks the storage tree named in the start intent and sorts files by extension into fixed folders
 * under the scanned root. It also deletes empty folders and any folder whose name contains "cache"
 * or "thumbload", and reports each step by broadcast to the app's own package. onStartCommand runs
 * one pass on a background thread: it broadcasts "show_alert", calls list_sdcard on the root,
 * broadcasts "hide_alert" and stops the service. list_sdcard and list_subdirs apply the same
 * exclusion test to each entry. list_subdirs recurses into directories that pass it, and files
 * that pass go to sort_files, which builds a destination from the shared path field and hands the
 * file to move_file. Every broadcast carries a single string extra under the key
 * "solutions.nsd.cleanstorage", so a receiver tells events apart by that string's value or fixed
 * prefix.
 */
package solutions.nsd.cleanstorage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

/**
 * A started service only: onBind returns null, so clients drive it with start requests whose
 * intent carries the "path" extra.
 */
public class Scan_Activity extends Service {

    /**
     * Root of the current scan, written once per pass before any walk begins and read by
     * sort_files to build every destination. With path "/sd", a .mp3 found anywhere below goes to
     * "/sd/Music/". It is only touched by code that runs inside the locked block in
     * onStartCommand.
     */
    public String path;

    /**
     * The scan runs on its own thread, so the main thread stays free to show its progress. The
     * lock on the service runs scans one at a time, as each one sets path for its whole pass.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.w("Activity: Folder", "Service ==> Start");
        // The intent is captured by the thread, so onStartCommand returns at once and the whole
        // walk, including every move and delete, happens off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (Scan_Activity.this) {
                    // path must be set before list_sdcard runs, because sort_files appends its
                    // target subfolders to this value.
                    path = intent.getExtras().getString("path");
                    File storage = new File(path);
                    Intent i = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "show_alert");
                    // show_alert goes out before the walk and hide_alert after it returns, so
                    // every per-item broadcast of the pass falls between the two.
                    sendBroadcast(i);
                    list_sdcard(storage);
                    Intent ig = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "hide_alert");
                    sendBroadcast(ig);
                    // Stopping with an explicit intent for this class ends the service once the
                    // pass is done. Each later scan needs a new start request.
                    Intent stop = new Intent(Scan_Activity.this, Scan_Activity.class);
                    stopService(stop);
                }
            }
        }).start();
        // START_NOT_STICKY means the system does not recreate the service if its process is
        // killed, so an interrupted pass is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Handles the top level of the scan root only. Each directory is either descended into through
     * list_subdirs or just checked for emptiness and cache names. Each file is either sorted or
     * left in place, depending on the shared exclusion test.
     */
    public void list_sdcard(File storage_path) {
        // listFiles gives no defined order, so the order of broadcasts and moves within a folder
        // can differ between runs.
        File[] directorylist = storage_path.listFiles();
        for (int i = 0; i < directorylist.length; i++) {
            if (directorylist[i].isDirectory()) {
                Log.e("Root Folder", directorylist[i].getAbsolutePath().toString().toLowerCase());
                // An entry is excluded when its name starts with a dot, or when its lowercased
                // absolute path contains any listed word anywhere, not only as a whole folder
                // name. For example, "/sd/Download/Media_Backup" contains "media" and is skipped.
                // The sort targets Pictures, Music, Movies, documents, Archive and HWThemes each
                // match a listed word, so files already sorted are not visited again.
                if (!(directorylist[i].getName().toString().toLowerCase().toLowerCase().startsWith(".") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("android") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("facebook") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("dcim") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("documents") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("hwthemes") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("media") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("movies") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("music") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("notifications") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("pictures") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("recordings") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("ringtones") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("whatsapp") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("workspace") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("archive"))) {
                    // The recursion comes first so the directory's contents are sorted before the
                    // empty check. A folder that held only a.pdf has it moved to documents/Pdf,
                    // and folder_empty then finds it empty and deletes it in the same pass.
                    list_subdirs(directorylist[i]);

                    // This extra is a fixed prefix followed by the absolute path. It goes out for
                    // each visited directory that passed the test and for each candidate file.
                    Intent ib = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "50060482030145_" + directorylist[i].getAbsolutePath().toString());
                    sendBroadcast(ib);
                    folder_empty(directorylist[i]);
                    // The cache test looks only at the folder's own name, by substring, so
                    // "cache", "ImageCache" and "thumbload_tmp" all match. Because list_subdirs
                    // has already run, sortable files inside such a folder were moved out before
                    // the rest of its tree is deleted.
                    if (directorylist[i].getName().toString().toLowerCase().contains("cache") || directorylist[i].getName().toString().toLowerCase().contains("thumbload")) {
                        DeleteRecursive(directorylist[i]);
                    }
                } else {
                    // Excluded directories are not descended into, but they still get the empty
                    // check and the cache test. A top-level ".cache" folder is therefore deleted
                    // whole, with none of its files sorted.
                    folder_empty(directorylist[i]);
                    if (directorylist[i].getName().toString().toLowerCase().contains("cache") || directorylist[i].getName().toString().toLowerCase().contains("thumbload")) {
                        DeleteRecursive(directorylist[i]);
                    }
                }
            }

            if (directorylist[i].isFile()) {
                Log.e("Root File", directorylist[i].getAbsolutePath().toString());
                // Excluded files are left untouched. The empty branch means neither the path
                // broadcast nor sort_files runs for them.
                if (directorylist[i].getName().toString().toLowerCase().toLowerCase().startsWith(".") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("android") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("facebook") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("dcim") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("documents") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("hwthemes") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("media") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("movies") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("music") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("notifications") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("pictures") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("recordings") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("ringtones") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("whatsapp") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("workspace") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("archive")) {
                } else {
                    Intent ib = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "50060482030145_" + directorylist[i].getAbsolutePath().toString());
                    sendBroadcast(ib);
                    // This second fixed marker goes out once for each candidate file before
                    // sort_files runs, whether or not the file's extension matches any target and
                    // whether or not the move succeeds.
                    Intent is = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "77777778888889955466244_");
                    sendBroadcast(is);
                    sort_files(directorylist[i]);
                }
            }
        }
    }

    /**
     * Same per-entry rules as list_sdcard, applied recursively and logged under the "Sub" tags. It
     * is entered only for a directory whose path passed the test. The listed words contain no '/',
     * so a match must sit within one path segment, and a child can only be excluded through its
     * own name.
     */
    public void list_subdirs(File storage_path) {
        // Recursion depth equals the depth of the tree below the root, one call per non-excluded
        // directory level.
        File[] directorylist = storage_path.listFiles();
        for (int i = 0; i < directorylist.length; i++) {
            if (directorylist[i].isDirectory()) {
                Log.e("Sub Folder", directorylist[i].getAbsolutePath().toString());
                if (!(directorylist[i].getName().toString().toLowerCase().toLowerCase().startsWith(".") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("android") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("facebook") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("dcim") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("documents") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("hwthemes") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("media") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("movies") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("music") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("notifications") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("pictures") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("recordings") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("ringtones") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("whatsapp") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("workspace") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("archive"))) {
                    // Depth-first: the whole subtree is processed before this directory is
                    // reported, checked for emptiness or tested for a cache name.
                    list_subdirs(directorylist[i]);

                    Intent ib = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "50060482030145_" + directorylist[i].getAbsolutePath().toString());
                    sendBroadcast(ib);
                    // A directory left empty by the moves in its subtree is removed here. Its
                    // parent's own empty check runs later, after this loop returns, so a chain of
                    // emptied folders is removed from the bottom up.
                    folder_empty(directorylist[i]);
                    if (directorylist[i].getName().toString().toLowerCase().contains("cache") || directorylist[i].getName().toString().toLowerCase().contains("thumbload")) {
                        DeleteRecursive(directorylist[i]);
                    }
                } else {
                    // As at the top level, an excluded subdirectory is not descended into but can
                    // still be deleted when empty or named with cache or thumbload.
                    folder_empty(directorylist[i]);
                    if (directorylist[i].getName().toString().toLowerCase().contains("cache") || directorylist[i].getName().toString().toLowerCase().contains("thumbload")) {
                        DeleteRecursive(directorylist[i]);
                    }
                }
            }

            if (directorylist[i].isFile()) {
                Log.e("Sub File", directorylist[i].getAbsolutePath().toString());
                if (directorylist[i].getName().toString().toLowerCase().toLowerCase().startsWith(".") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("android") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("facebook") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("dcim") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("documents") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("hwthemes") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("media") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("movies") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("music") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("notifications") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("pictures") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("recordings") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("ringtones") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("whatsapp") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("workspace") ||
                        directorylist[i].getAbsolutePath().toString().toLowerCase().toLowerCase().contains("archive")) {
                } else {
                    // The per-file broadcasts here match those in list_sdcard, so a receiver
                    // cannot tell top-level files from deeper ones by these extras.
                    Intent ib = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "50060482030145_" + directorylist[i].getAbsolutePath().toString());
                    sendBroadcast(ib);
                    Intent is = new Intent(Intent.ACTION_MAIN)
                            .setPackage(getPackageName())
                            .putExtra("solutions.nsd.cleanstorage", "77777778888889955466244_");
                    sendBroadcast(is);
                    // Sorting is relative to the scan root, not to the file's own folder:
                    // "/sd/Download/x/a.pdf" with path "/sd" goes to "/sd/documents/Pdf/a.pdf".
                    sort_files(directorylist[i]);
                }
            }
        }
    }

    /**
     * Picks a destination from the lowercased file-name suffix and passes it to move_file. A file
     * whose extension matches none of these tests stays where it is. For example, "Song.MP3"
     * lowercases to "song.mp3", ends with ".mp3" and goes to path + "/Music/". Each test is a
     * separate if, so suffixes that share a prefix are kept apart by endsWith: "a.json" does not
     * end with ".js", and "a.docx" does not end with ".doc".
     */
    public void sort_files(File file_path) {

        File directorylist = file_path;
        if (directorylist.getName().toString().toLowerCase().startsWith(".")) {
        }
        // All seven picture extensions share the single "/Pictures/Pictures/" target. Every target
        // string ends with '/', as move_file needs.
        if (directorylist.getName().toString().toLowerCase().endsWith(".jpg")) {
            move_file(directorylist, path + "/Pictures/Pictures/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".jpeg")) {
            move_file(directorylist, path + "/Pictures/Pictures/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".png")) {
            move_file(directorylist, path + "/Pictures/Pictures/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".gif")) {
            move_file(directorylist, path + "/Pictures/Pictures/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".bmp")) {
            move_file(directorylist, path + "/Pictures/Pictures/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".webp")) {
            move_file(directorylist, path + "/Pictures/Pictures/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".img")) {
            move_file(directorylist, path + "/Pictures/Pictures/");
        }

        //Music
        if (directorylist.getName().toString().toLowerCase().endsWith(".m4a")) {
            // Audio formats, including the ringtone-style ones listed below, all go straight into
            // "/Music/" with no per-type subfolder.
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".aac")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".flac")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".mp3")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".mid")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".xmf")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".mxmf")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".rtttl")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".rtx")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".ota")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".imy")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".ogg")) {
            move_file(directorylist, path + "/Music/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".wav")) {
            move_file(directorylist, path + "/Music/");
        }

        //Movies

        if (directorylist.getName().toString().toLowerCase().endsWith(".3gp")) {
            // Video files go into "/Movies/", which matches the "movies" exclusion word, so they
            // are not visited again in later passes.
            move_file(directorylist, path + "/Movies/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".mp4")) {
            move_file(directorylist, path + "/Movies/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".webm")) {
            move_file(directorylist, path + "/Movies/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".mkv")) {
            move_file(directorylist, path + "/Movies/");
        }

        //Documents
        //Text
        if (directorylist.getName().toString().toLowerCase().endsWith(".txt")) {
            // Document-like files each get a subfolder named after the extension under
            // "/documents/". That covers plain text, office formats, data, logs, scripts and
            // temporary files.
            move_file(directorylist, path + "/documents/Text/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".pdf")) {
            move_file(directorylist, path + "/documents/Pdf/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".odt")) {
            move_file(directorylist, path + "/documents/Odt/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".sxw")) {
            move_file(directorylist, path + "/documents/Sxw/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".docx")) {
            move_file(directorylist, path + "/documents/Docx/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".doc")) {
            move_file(directorylist, path + "/documents/Doc/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".ods")) {
            move_file(directorylist, path + "/documents/Ods/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".odp")) {
            move_file(directorylist, path + "/documents/Odp/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".sxw")) {
            move_file(directorylist, path + "/documents/Sxw/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".sxc")) {
            move_file(directorylist, path + "/documents/Sxc/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".xlsx")) {
            move_file(directorylist, path + "/documents/Xlsx/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".pptx")) {
            move_file(directorylist, path + "/documents/Pptx/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".rtf")) {
            move_file(directorylist, path + "/documents/Rtf/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".html")) {
            move_file(directorylist, path + "/documents/Html/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".csv")) {
            move_file(directorylist, path + "/documents/Csv/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".tsv")) {
            move_file(directorylist, path + "/documents/Tsv/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".pcap")) {
            move_file(directorylist, path + "/documents/Pcap/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".js")) {
            move_file(directorylist, path + "/documents/Js/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".json")) {
            move_file(directorylist, path + "/documents/Json/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".log")) {
            move_file(directorylist, path + "/documents/Log/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".xls")) {
            move_file(directorylist, path + "/documents/Xls/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".bak")) {
            move_file(directorylist, path + "/documents/Bak/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".enref")) {
            move_file(directorylist, path + "/documents/Enref/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".rid")) {
            move_file(directorylist, path + "/documents/Rid/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".tmp")) {
            move_file(directorylist, path + "/documents/Tmp/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".ppsx")) {
            move_file(directorylist, path + "/documents/Ppsx/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".sh")) {
            move_file(directorylist, path + "/documents/Sh/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".xml")) {
            move_file(directorylist, path + "/documents/xml/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".anim")) {
            move_file(directorylist, path + "/documents/anim/");
        }

        //Archive
        if (directorylist.getName().toString().toLowerCase().endsWith(".zip")) {
            // Archive-like files get per-extension subfolders under "/Archive/", which the
            // "archive" exclusion word keeps from being rescanned.
            move_file(directorylist, path + "/Archive/zip/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".apk")) {
            move_file(directorylist, path + "/Archive/apk/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".rar")) {
            move_file(directorylist, path + "/Archive/rar/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".7zip")) {
            move_file(directorylist, path + "/Archive/7zip/");
        }
        // .hwt files are the one case here that goes to a separate top-level "/HWThemes/" folder
        // rather than under Archive. That folder is also excluded from scans.
        if (directorylist.getName().toString().toLowerCase().endsWith(".hwt")) {
            move_file(directorylist, path + "/HWThemes/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".jar")) {
            move_file(directorylist, path + "/Archive/jar/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".ttf")) {
            move_file(directorylist, path + "/Archive/ttf/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".odex")) {
            move_file(directorylist, path + "/Archive/odex/");
        }
        if (directorylist.getName().toString().toLowerCase().endsWith(".iso")) {
            move_file(directorylist, path + "/Archive/iso/");
        }

    }

    /**
     * Sent once for every file that move_file moved.
     */
    public void send_moved() {
        Intent is = new Intent(Intent.ACTION_MAIN)
                .setPackage(getPackageName())
                .putExtra("solutions.nsd.cleanstorage", "456456464346543545434867648745645456");
        sendBroadcast(is);
    }

    /**
     * The parameter folder_path must end with a separator. For example, a file "a.pdf" with
     * folder_path = "/sd/documents/Pdf/" becomes "/sd/documents/Pdf/a.pdf". The destination folder
     * is created on demand, including any missing parents.
     */
    public void move_file(File file, String folder_path) {
        // mkdirs's result is not checked. If the folder cannot be created, renameTo below fails
        // and the method returns with no broadcast or log entry.
        File folder = new File(folder_path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The target name keeps the file's original name unchanged, so two files with the same
        // name from different folders compete for one destination.
        File to = new File(folder_path + file.getName().toString());
        // A file already at the destination is kept, and this one stays where it is. The moved
        // broadcast and the log entry go out only for a file that was moved.
        if (to.exists() || !file.renameTo(to)) {
            return;
        }
        // The moved broadcast is sent before the log entry, so a receiver sees the count update
        // before the text describing it.
        send_moved();
        write_log("Move", file.getAbsolutePath().toString(), to.getAbsolutePath().toString());
    }

    /**
     * Deletes the folder if it currently has no entries at all. list counts hidden entries too, so
     * a folder holding only ".nomedia" is kept.
     */
    public void folder_empty(File folder) {
        String[] files = folder.list();
        if (files.length == 0) {
            Log.e("Empty Folder", folder.getAbsolutePath().toString());
            // Unlike DeleteRecursive, the result of delete is not checked here, and the broadcast
            // and log entry follow regardless.
            folder.delete();
            // This marker is the same one DeleteRecursive sends, so a receiver counts empty-folder
            // removals and cache deletions together.
            Intent is = new Intent(Intent.ACTION_MAIN)
                    .setPackage(getPackageName())
                    .putExtra("solutions.nsd.cleanstorage", "444546486484898489789787897897984212132132");
            sendBroadcast(is);
            // The log entry names the literal "Trash" as destination. The folder is deleted, not
            // moved anywhere.
            write_log("Delete", folder.getAbsolutePath().toString(), "Trash");
        }

    }

    /**
     * Sends a log line as one extra built from the fixed write_log_ prefix, the title, then
     * "\nFrom: \n" with the source and "\nTo: \n" with the target. write_log("Move", "/sd/a.pdf",
     * "/sd/documents/Pdf/a.pdf") yields the prefix, "Move", and the two paths each on their own
     * line after its label.
     */
    public void write_log(String title, String from, String to) {
        Intent is = new Intent(Intent.ACTION_MAIN)
                .setPackage(getPackageName())
                .putExtra("solutions.nsd.cleanstorage", "write_log_155252546648822_" + title + "\nFrom: \n" + from + "\nTo: \n" + to);
        sendBroadcast(is);
    }

    /**
     * Returning null refuses binding, so the service never has bound clients and stopService in
     * the scan thread is enough to end it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Children are deleted before their parent because File.delete removes a directory only when
     * it is empty. The delete broadcast and the log entry go out for every file and folder that
     * delete removed, so a folder that folder_empty has already removed is not reported again.
     */
    void DeleteRecursive(File fileOrDirectory) {
        // Recursion runs to the bottom of the tree first. A directory's own delete is attempted
        // only after every child has been tried, and one undeletable child leaves all its
        // ancestors in place.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        if (!fileOrDirectory.delete())
            return;
        // The marker and the log entry are sent per removed item, so deleting a folder with three
        // files sends four broadcasts and four log lines.
        Intent is = new Intent(Intent.ACTION_MAIN)
                .setPackage(getPackageName())
                .putExtra("solutions.nsd.cleanstorage", "444546486484898489789787897897984212132132");
        sendBroadcast(is);
        write_log("Delete", fileOrDirectory.getAbsolutePath().toString(), "Trash");
    }
}
