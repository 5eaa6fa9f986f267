/*
 * Runs an in-app APK update: it downloads a package into the external cache directory, shows
 * progress in a notification, checks an optional checksum and opens the system installer.
 * setContext must be called before startDownload, since nearly every step reads context.
 * startDownload creates an ApkDownloader with this singleton as its DownloadListener and starts a
 * Timer that refreshes the notification every 200 ms; the listener callbacks then stop the timer
 * and either install or report failure. apkFileName and apkPath act as a busy flag: while either
 * is set, further startDownload calls do nothing, and resetState clears them.
 */
package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import util.AppInfo;
import util.FileNameGenerator;
import util.FileUtils;
import util.HashUtils;
import util.ThreadUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tech.welridex.tuner.erhutuner.R;

public class ApkUpdater implements DownloadListener {
    private static final ApkUpdater instance = new ApkUpdater();
    private Context context;
    private Context dialogContext;
    /**
     * When non-empty, a finished download is installed only if its file hash matches, ignoring
     * case.
     */
    private String expectedChecksum;
    /**
     * Either the expected checksum or a generated name; also the base name of the final .apk.
     */
    private String apkFileName;
    /**
     * Temporary download target, renamed to getApkFilePath() after completion.
     */
    private String apkPath;
    private String packageName;
    private ApkDownloader downloader;
    /**
     * Replaced on each start because a cancelled Timer cannot schedule again.
     */
    private Timer progressTimer;
    private NotificationManager notificationManager;
    /**
     * Built by showProgressNotification; the progress and failure updates reuse it, and their try
     * blocks absorb the error if it was never built.
     */
    private NotificationCompat.Builder notificationBuilder;

    private ApkUpdater() {
    }

    /**
     * Runs on the Timer's thread and hands each update to ThreadUtils.mainHandler instead of
     * touching the notification there.
     */
    public class ProgressTimerTask extends TimerTask {
        public ProgressTimerTask() {
        }

        @Override
        public void run() {
            try {
                ThreadUtils.mainHandler.post(this::updateProgress);
            } catch (Exception e) {
                // ignored
            }
        }

        private void updateProgress() {
            updateProgressNotification(getProgressPercent());
        }
    }

    private int getProgressPercent() {
        try {
            if (downloader != null && downloader.getTotalBytes() != 0) {
                // Multiplied as long so large files do not overflow int: 30,000,000 of 60,000,000
                // bytes gives 3,000,000,000 / 60,000,000 = 50. An unknown total of 0 returns 0.
                return (int) (((long) downloader.getDownloadedBytes() * 100) / downloader.getTotalBytes());
            }
        } catch (Exception e) {
            // ignored
        }
        return 0;
    }

    private void cancelTimer() {
        try {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        } catch (Exception e) {
            // ignored
        }

    }

    /**
     * renameTo signals failure by returning false, which makes onDownloadComplete skip the
     * install.
     */
    private boolean renameTempFile() {
        try {
            File temp = new File(apkPath);
            File dest = new File(getApkFilePath());
            return temp.renameTo(dest);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any exception, such as a missing file, counts as a mismatch.
     */
    private boolean checksumMatches(String path, String expected) {
        try {
            String actual = HashUtils.fileHash(path);
            return actual.equalsIgnoreCase(expected);
        } catch (Exception e) {
            return false;
        }
    }

    private void cancelNotification() {
        // 1011 is the one id shared by the progress, failure and cancel calls, so each replaces
        // the previous notification.
        notificationManager.cancel(1011);
    }

    private String getApkFilePath() {
        // Example: apkFileName abc in cache directory C gives C/abc.apk.
        return getDownloadDir() + File.separator + apkFileName + ".apk";
    }

    private String getDownloadDir() {
        File dir = null;
        try {
            dir = context.getExternalCacheDir();
        } catch (Exception e) {
            // ignored
        }
        // No external cache directory means no place to store the file; each call shows the error
        // dialog again.
        if (dir == null) {
            showErrorDialog(
                    context.getString(R.string.downloadFailTitle),
                    context.getString(R.string.noSDCardPermission));
            return null;
        } else {
            return dir.getPath();
        }
    }

    public static ApkUpdater getInstance() {
        return instance;
    }

    private void installApk() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N a file: URI cannot be handed to another app, so the file is exposed
            // through the FileProvider and the installer is granted read permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, "tech.welridex.tuner.erhutuner.fileprovider",
                        (new File(getApkFilePath())));
                intent.setDataAndType(uri,"application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(
                        new File(getApkFilePath())),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any launch failure is swallowed, leaving the file in place without installing.
            context.startActivity(intent);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * The dialog closes itself when the button is pressed; this handler adds nothing.
     */
    private static void onDialogOk(DialogInterface dialog, int which) {
    }

    /**
     * Clearing the name and path lets startDownload accept a new request; downloader is kept so a
     * later start can pause it.
     */
    private void resetState() {
        apkFileName = null;
        apkPath = null;
        expectedChecksum = null;
        packageName = null;
        cancelTimer();
    }

    private void showErrorDialog(String title, String message) {
        // Without a context no dialog can be built, so the message is dropped.
        if (dialogContext == null) {
            return;
        }

        new AlertDialog.Builder(dialogContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        context.getResources().getString(android.R.string.ok),
                        (dialog, which) -> onDialogOk(dialog, which))
                .create()
                .show();
    }

    private void showFailedNotification() {
        try {
            // A maximum of 0 with indeterminate false removes the bar, leaving only the failure
            // text.
            notificationBuilder.setContentText(context.getString(R.string.downloadFail))
                    .setProgress(0, 0, false);
            notificationManager.notify(1011, notificationBuilder.build());
        } catch (Exception e) {
            // ignored
        }
    }

    private void showProgressNotification() {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Notification channels exist only from Android O; the same id is registered again on
            // each call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel01",
                        "APK download", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            // Starts as an ongoing, indeterminate bar that the user cannot swipe away, until the
            // timer supplies a percentage.
            notificationBuilder = new NotificationCompat.Builder(context, "channel01")
                    .setContentTitle(context.getString(R.string.downloadingApk))
                    .setContentText(context.getString(R.string.downloadInProgress))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(0, 0, true)
                    .setOngoing(true);
            notificationManager.notify(1011, notificationBuilder.build());
        } catch (Exception e) {
            // ignored
        }
    }

    private void startProgressTimer() {
        cancelTimer();
        progressTimer = new Timer();
        // First update after 200 ms, then every 200 ms until cancelTimer.
        progressTimer.schedule(new ProgressTimerTask(), 200, 200);
    }

    private void updateProgressNotification(int progress) {
        try {
            // Shows the formatted downloaded and total sizes next to a bar running from 0 to 100.
            notificationBuilder.setContentText(FileUtils.formatSize(downloader.getDownloadedBytes()) +
                    "/" + FileUtils.formatSize(downloader.getTotalBytes())).setProgress(100, progress, false);
            notificationManager.notify(1011, notificationBuilder.build());
        } catch (Exception e) {
            // ignored
        }

    }

    @Override
    public void onDownloadComplete(String name) {
        // Runs on the download thread; progress updates and the notification are stopped before
        // the file is checked.
        cancelTimer();
        cancelNotification();
        // With a checksum that differs from the file hash there is no rename and no install; an
        // empty checksum skips the check.
        if (!TextUtils.isEmpty(expectedChecksum) && !checksumMatches(apkPath, expectedChecksum)) {
            resetState();
        } else if (!renameTempFile()) {
            resetState();
        } else {
            // resetState comes after installApk so apkFileName still holds the name getApkFilePath
            // needs.
            installApk();
            resetState();
        }
    }

    @Override
    public void onDownloadFailed(String name) {
        // State is cleared first so a new startDownload can begin at once.
        resetState();
        showFailedNotification();
    }

    @Override
    public void onNoStorage() {
        showErrorDialog(context.getString(R.string.downloadFailTitle), context.getString(R.string.noSDCardPermission));
        resetState();
        showFailedNotification();
    }

    /**
     * The same context serves for resources, notifications, installs and dialogs.
     */
    public void setContext(Context ctx) {
        this.context = ctx;
        this.dialogContext = ctx;
    }

    public void startDownload(String url, String expectedChecksum, String packageName) {
        // Does nothing while an earlier request still holds apkFileName or apkPath.
        if (apkFileName == null && apkPath == null) {
            // The earlier downloader's thread stops after its current chunk before a new one is
            // made.
            if (downloader != null) {
                try {
                    downloader.pause();
                } catch (Exception e) {
                    // ignored
                }
            }

            if (packageName != null) {
                try {
                    // An app that is already installed is launched instead of downloading; any
                    // lookup error falls through to the download.
                    if (AppInfo.isInstalled(packageName, dialogContext)) {
                        AppInfo.launch(dialogContext, packageName);
                        return;
                    }
                } catch (Exception e) {
                    // ignored
                }
                this.packageName = packageName;
            }

            FileUtils.deleteFile(getApkFilePath());
            if (getDownloadDir() == null) {
                return;
            }
            // Naming the file by its checksum lets a file from an earlier run be found and reused
            // below.
            if (TextUtils.isEmpty(expectedChecksum)) {
                apkFileName = FileNameGenerator.generate();
            } else {
                apkFileName = expectedChecksum;
            }
            // temporary download target; renamed to the .apk path once complete
            apkPath = getDownloadDir() + apkFileName;
            this.expectedChecksum = expectedChecksum;
            // A verified .apk already in the cache is installed without downloading.
            if (expectedChecksum != null && checksumMatches(getApkFilePath(), expectedChecksum)) {
                installApk();
                resetState();
            } else {
                // The notification comes before the timer so updateProgressNotification has a
                // builder to refresh.
                showProgressNotification();
                downloader = new ApkDownloader(apkFileName, url, apkPath, this);
                downloader.start();
                startProgressTimer();
            }
        }
    }

}
