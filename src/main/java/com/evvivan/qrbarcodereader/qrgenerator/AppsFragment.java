/*
 * Lists the device's installed non-system apps and, when one is tapped, shows a QR code dialog
 * whose text is a constant prefix followed by that app's package name. onActivityCreated creates
 * appList, hands that same list object to AppListAdapter along with the tap listener, and starts
 * AppScanTask. The task works from a private list and copies it into appList only on the main
 * thread, so the adapter's list changes only there and is always followed by notifyDataSetChanged.
 * The fragment's own views are fetched through an id-keyed cache that onDestroyView clears, and
 * onDestroy cancels the scan if it is still running.
 */
package com.evvivan.qrbarcodereader.qrgenerator;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unnamed.AppConstants;
import unnamed.AppInfo;
import unnamed.AppLogger;

public final class AppsFragment extends Fragment {
    /**
     * Created in onActivityCreated and null before it; the scan task's onPostExecute relies on it
     * being set.
     */
    public AppListAdapter softwareAdapter;
    /**
     * The same object the adapter keeps as fullList, so clearing or adding here changes what the
     * RecyclerView shows once it is notified.
     */
    public ArrayList<AppInfo> appList;
    public AppScanTask scanTask;
    /**
     * Created lazily by findCachedViewById and keyed by view id.
     */
    private HashMap<Integer, View> findViewCache;
    private final String logTag = "AppsFragment";

    /**
     * onPreExecute clears the list and reads the package manager on the main thread,
     * doInBackground fills and sorts its own list, and onPostExecute hands that to the shared
     * list, hides the spinner and refreshes the adapter.
     */
    public final class AppScanTask extends AsyncTask<Void, Void, Void> {
        /**
         * Captured in onPreExecute on the main thread; null when the fragment had no context, and
         * then doInBackground adds nothing.
         */
        private PackageManager packageManager;
        /**
         * Written only on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has finished.
         */
        private final ArrayList<AppInfo> found = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                PackageManager pm = this.packageManager;
                if (pm != null) {
                    for (ApplicationInfo it : pm.getInstalledApplications(0)) {
                        // skip system apps
                        if ((it.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            try {
                                AppInfo info = new AppInfo();
                                info.setAppName(it.loadLabel(pm).toString());
                                info.setPackageName(it.packageName);
                                info.setSourceDir(it.sourceDir);
                                info.setIcon(it.loadIcon(pm));
                                info.setFlags(it.flags);
                                // A second lookup supplies publicSourceDir; the size shown is the
                                // length in bytes of the file at that path.
                                ApplicationInfo ai = pm.getApplicationInfo(it.packageName, 0);
                                info.setSize(new File(ai.publicSourceDir).length());
                                // An app removed mid-scan makes getPackageInfo throw
                                // NameNotFoundException, and that app is left out of the list.
                                String versionName = pm.getPackageInfo(it.packageName, 0).versionName;
                                // A package may have no versionName; the AppInfo's version is then
                                // left unset.
                                if (versionName != null) {
                                    info.setVersionName(versionName);
                                }
                                // firstInstallTime is milliseconds since the epoch, later
                                // formatted as a date by the view holder.
                                info.setInstallTime(pm.getPackageInfo(info.getPackageName(), 0).firstInstallTime);
                                found.add(info);
                                AppLogger.Companion.log(AppsFragment.this.getLogTag(), info.getPackageName());
                            } catch (PackageManager.NameNotFoundException removed) {
                                // uninstalled since the list was read: left out
                            }
                        }
                    }
                    // Sorting once after all adds means the adapter only ever renders the ordered
                    // list, since it gets it in onPostExecute.
                    if (found.size() > 1) {
                        // Lists of 0 or 1 entries are already ordered, so sorting is skipped.
                        CollectionsKt.sortWith(found, new AppNameComparator());
                    }
                }
                return null;
            } catch (Throwable thrown) {
                // Anything not caught per app leaves doInBackground, so onPostExecute does not run
                // and the spinner stays visible.
                throw sneakyThrow(thrown);
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            ProgressBar progressBar = (ProgressBar) AppsFragment.this.findCachedViewById(ViewIds.loading);
            progressBar.setVisibility(View.GONE);
            // Appends rather than replacing the list so the adapter keeps its reference;
            // onPreExecute has already emptied it, so this fills it with exactly the scan's
            // results.
            AppsFragment.this.getAppList().addAll(found);
            AppsFragment.this.getSoftwareAdapter().notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (AppsFragment.this.getAppList().size() != 0) {
                // Emptied before each scan so a rerun does not duplicate entries.
                AppsFragment.this.getAppList().clear();
            }
            ProgressBar progressBar = (ProgressBar) AppsFragment.this.findCachedViewById(ViewIds.loading);
            progressBar.setVisibility(View.VISIBLE);
            Context it = AppsFragment.this.getContext();
            // getContext is null while the fragment is detached; the package manager is read here
            // because doInBackground runs off the main thread.
            this.packageManager = it == null ? null : it.getPackageManager();
        }

        // rethrows checked exceptions such as NameNotFoundException unchanged
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast is erased, so the original throwable is thrown as is; the
            // RuntimeException return type only lets callers write "throw sneakyThrow(x)", because
            // the method never returns.
            throw (T) thrown;
        }
    }

    public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
        /**
         * The fragment's appList itself, not a copy.
         */
        private final ArrayList<AppInfo> fullList;
        private final Function1<AppInfo, Unit> listener;

        @SuppressWarnings("unchecked")
        public AppListAdapter(ArrayList<AppInfo> fullList, Function1<? super AppInfo, Unit> listener) {
            super();
            this.fullList = fullList;
            // Narrows the wildcard so the listener fits the field; it is only ever invoked with
            // the AppInfo of a bound row.
            this.listener = (Function1<AppInfo, Unit>) listener;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, because
            // RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
            return new AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            holder.bind(this.fullList.get(position), position, this.listener);
        }

        @Override
        public int getItemCount() {
            return this.fullList.size();
        }

        public final class AppViewHolder extends RecyclerView.ViewHolder {
            public AppViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Turns a millisecond timestamp into a date using the default locale's default date
             * style.
             */
            private final String formatDate(long time, String pattern) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                return DateFormat.getDateInstance().format(calendar.getTime());
            }

            /**
             * Uses binary steps with one decimal: below 1024^2 bytes as Kb, below 1024^3 as Mb,
             * below 1024^4 as Gb, and an empty string from there up; for example 1572864 bytes
             * gives 1572864 / 1048576 = 1.5, shown as "1.5 Mb", and 512 bytes gives "0.5 Kb".
             */
            private final String formatSize(long size) {
                DecimalFormat format = new DecimalFormat("0.0");
                float bytes = size;
                StringBuilder builder;
                String suffix;
                if (bytes < 1048576.0f) {
                    builder = new StringBuilder();
                    builder.append(format.format(bytes / 1024.0f));
                    suffix = " Kb";
                } else {
                    if (bytes < 1.0737418E9f) {
                        return format.format(bytes / 1048576.0f) + " Mb";
                    }
                    if (!(bytes < 1.0995116E12f)) {
                        // Sizes of 1024^4 bytes or more get no size text.
                        return "";
                    }
                    builder = new StringBuilder();
                    builder.append(format.format(bytes / 1.0737418E9f));
                    suffix = " Gb";
                }
                return builder.append(suffix).toString();
            }

            public final void bind(final AppInfo app, int position, final Function1<? super AppInfo, Unit> listener) {
                View view = this.itemView;
                // Holders are reused for other rows, so the click listener is replaced on every
                // bind and a tap reports the app bound last.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        listener.invoke(app);
                    }
                });
                TextView appNameView = view.findViewById(ViewIds.tvAppName);
                appNameView.setText(app.getAppName());
                TextView packageNameView = view.findViewById(ViewIds.tvPackageName);
                packageNameView.setText(app.getPackageName());
                ((ImageView) view.findViewById(ViewIds.ivIcon)).setImageDrawable(app.getIcon());
                TextView versionView = view.findViewById(ViewIds.tvVersion);
                StringBuilder sb = new StringBuilder();
                // The version string resource takes the version name as its format argument; the
                // install date follows after " - ".
                sb.append(AppsFragment.this.getString(R.string.c_txt_version, app.getVersionName()));
                sb.append(" - ");
                sb.append(formatDate(app.getInstallTime(), null));
                versionView.setText(sb.toString());
                TextView sizeView = view.findViewById(ViewIds.tvSize);
                sizeView.setText(formatSize(app.getSize()));
            }
        }
    }

    public final ArrayList<AppInfo> getAppList() {
        return this.appList;
    }

    public final AppListAdapter getSoftwareAdapter() {
        return this.softwareAdapter;
    }

    public final String getLogTag() {
        return this.logTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup returns null when the layout has no such view, so the back button is
        // optional.
        Button button = (Button) findCachedViewById(ViewIds.btnBack);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Goes up one level in the navigation graph that hosts this fragment.
                    androidx.navigation.fragment.NavHostFragment.findNavController(AppsFragment.this).navigateUp();
                }
            });
        }
        // A fresh list each time the activity is created; the adapter built below holds this
        // instance.
        this.appList = new ArrayList<>();

        // opens a QR code built from the tapped app's package name
        final class OpenQrCodeListener extends Lambda implements Function1 {
            OpenQrCodeListener() {
                super(1);
            }

            @Override
            public Object invoke(Object item) {
                invoke((AppInfo) item);
                return Unit.INSTANCE;
            }

            public final void invoke(AppInfo it) {
                FragmentManager fragmentManager = AppsFragment.this.getFragmentManager();
                // Without a fragment manager, for example once detached, the tap does nothing.
                if (fragmentManager != null) {
                    ViewQRCodeFragment fragment = new ViewQRCodeFragment();
                    fragment.showBarcodeDialog(fragmentManager, AppConstants.DatePatterns.getPackageQrPrefix() + it.getPackageName(), 7, 256);
                }
            }
        }

        this.softwareAdapter = new AppListAdapter(getAppList(), new OpenQrCodeListener());
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.rvApk);
        // Row updates do not change the RecyclerView's own size, so it can skip measuring itself
        // again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(this.softwareAdapter);
        this.scanTask = new AppScanTask();
        this.scanTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they are dropped and looked up
        // again in the next view.
        clearFindViewByIdCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            AppScanTask appScanTask = this.scanTask;
            if (appScanTask != null) {
                // cancel(true) also interrupts the worker, and a cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so the finished scan does not touch views
                // that no longer exist.
                if (appScanTask.getStatus() == AsyncTask.Status.RUNNING) {
                    appScanTask.cancel(true);
                }
            }
        } catch (Exception exc) {
            // Failures while cancelling are only logged, so onDestroy always completes.
            AppLogger.Companion.log(this.logTag, exc.toString());
        }
    }

    /**
     * Returns the cached view for an id or looks it up in the fragment's root view; a lookup that
     * finds nothing stores null, which the next call treats as a miss and tries again.
     */
    public View findCachedViewById(int viewId) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap<>();
        }
        View view = this.findViewCache.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Before onCreateView or after onDestroyView there is no root, so null is returned
                // and nothing is cached.
                return null;
            }
            view = root.findViewById(viewId);
            this.findViewCache.put(viewId, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }
}
