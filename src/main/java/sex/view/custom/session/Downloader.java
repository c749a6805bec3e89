/*
 * Downloads a session's media file into the app's private files directory and records finished
 * downloads as a JSON array of Content in shared preferences. start() calls download(), which
 * builds an okdownload task, registers it in DownloadInstance under the content id and enqueues it
 * with a listener. The listener's callbacks drive the progress row; on completion saveSession
 * stores the file path and the ResultClass is notified. The static helpers getHistory,
 * findSession, getFile and removeSession all read the same preferences entry, and every write
 * replaces the whole array. setContent must be called before start.
 */
package sex.view.custom.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import sex.R;
import sex.activity.SessionActivity;
import sex.instance.DownloadInstance;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.oracle.Rest;
import sex.lib.oracle.interfaces.ResultClass;
import sex.lib.ui.AppButton;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.model.Content;
import sex.model.Media;

public class Downloader extends BaseView<SessionActivity> {

    private static final String TAG = "FUCK";
    /**
     * Preferences key of the JSON array of downloaded Content records.
     */
    private static final String HISTORY = "_OFFLINE_DB_";
    /**
     * Holds the status text, the progress bar and the cancel button, and fades between alpha 0 and
     * 1.
     */
    public FrameLayout process;
    private Content content;
    public AppText processText;
    public ProgressBar progressBar;
    /**
     * The task this view tracks: either built by download() or looked up from DownloadInstance in
     * start or checkResume.
     */
    private DownloadTask task;
    /**
     * Called with null after a completed download has been recorded.
     */
    private ResultClass result;


    public Downloader(SessionActivity context,ResultClass result) {
        super(context);
        this.result=result;
        addView(process());
    }

    public void setContent(Content content) {
        this.content = content;
    }

    private View process() {
        process = new FrameLayout(context);
        process.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{margin, 0, 0, 0},new long[]{RelativeLayout.CENTER_VERTICAL}));
        process.addView(tv());
        process.addView(progress());
        process.addView(cancel());
        // Starts transparent; onStartDownload and onDownloadProgress fade it in, and checkState
        // fades it out.
        process.setAlpha(0);
        return process;
    }

    private View tv() {
        AppText v = new AppText(context);
        v.setGravity(Gravity.RIGHT);
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        v.setTypeface(v.getTypeface(), Typeface.BOLD);
        v.setTextColor(Color.GRAY);
        v.setText("");
        processText = v;
        return v;
    }

    private View progress() {
        ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The right margin of toolbar_size leaves room for the cancel button on the right edge.
        pb.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, small,new int[]{0, 0, toolbar_size, 0}, Gravity.CENTER_VERTICAL));
        pb.setMax(100);
        // Stays indeterminate until progress reaches at least 1%.
        pb.setIndeterminate(true);
        progressBar = pb;
        return pb;
    }

    private View cancel() {
        AppButton b = new AppButton(context);
        b.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        b.setImageResource(R.drawable.ic_close_dark);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel ends the task with CANCELED, which shows no error but still runs
                // checkState, so the row is hidden.
                onCancelDownload();
            }
        });
        return b;
    }

    private void download(){
        // With no connection it shows the connection prompt, whose retry calls download() again.
        boolean isConnected=Rest.isConnected(context);
        if (!isConnected){
            onShowError(true,null);
            return;
        }
        Media m=content.getMedia();
        if (m==null){
            // Content without media returns silently, with no error shown.
            return;
        }
        File folder=new File(context.getFilesDir(),"history");
        folder.mkdirs();
        // Files go to files/history inside the app's private storage; mkdirs does nothing when the
        // folder already exists.
        DownloadTask.Builder build = new DownloadTask.Builder(m.getRecord_link(), folder);
        // The file is named after the content id plus the link's extension. For example, id 42
        // with a link ending in dir/v.mp4 becomes 42.mp4.
        build.setFilename(content.getContent_id()+getMimeType(m));
        // False forces a fresh download even if a completed file with this name is already
        // present.
        build.setPassIfAlreadyCompleted(false);
        build.setConnectionCount(1);
        build.setPriority(1000);
        task =build.build();
        task.setTag(content.getContent_id());
        // Registering the task under its content id lets start and checkResume find it again
        // later.
        DownloadInstance.getInstance().addTask(task);
        task.enqueue(createListener());
        setVisibility(VISIBLE);
    }

    // Returns the extension of the record link, including the leading dot.
    public String getMimeType(Media m) {
        // Walks the reversed link up to the first dot, which is the link's last dot. For dir/v.mp4
        // the reversed text is 4pm.v/rid, the collected characters are 4pm, and reversing them
        // back gives .mp4. A link with no dot returns the whole link with a dot in front.
        String link = new StringBuilder(m.getRecord_link()).reverse().toString();
        StringBuilder  result=new StringBuilder();
        for (char c : link.toCharArray()) {
            if (c=='.'){
                break;
            }
            result.append(c);
        }
        return "."+result.reverse().toString();
    }

    private DownloadListener1 createListener(){
        // taskStart and progress update the row. taskEnd dispatches on the end cause and always
        // finishes with checkState; connected and retry are ignored.
        DownloadListener1 l =new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                onStartDownload(task);
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // An unknown total length is skipped, which also avoids dividing by zero.
                if (totalLength== 0){
                    return;
                }
                onDownloadProgress(task,currentOffset,totalLength);
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                switch(cause){
                    case COMPLETED:
                        onCompleteDownload(task);
                        break;
                    case CANCELED:
                        break;
                    // A failure to pre-allocate gets a storage message; any other failure gets the
                    // generic error with a retry.
                    case PRE_ALLOCATE_FAILED:
                        onShowError(false,"فضای حافظه خالی وجود ندارد.");
                        break;
                    default:
                        onShowError(false,null);
                }
                checkState();
            }
        };
        return l;
    }

    /**
     * Resets the bar and hides this view after every kind of task end, including completion and
     * cancel.
     */
    private void checkState(){
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);
        process.animate().alpha(0).setDuration(100);
        setVisibility(GONE);
    }

    private void onShowError(boolean isConnection,String message){
        // The retry calls download() again with the current content; isConnection chooses the
        // connection prompt over the error dialog.
        ResultClass r=new ResultClass() {
            @Override
            public void onRetry() {
                download();
            }
        };
        if (isConnection){
            context.showConnection(r);
        }else {
            context.showError(r,message);
        }
    }

    private void onDownloadProgress(DownloadTask task, long currentOffset, long totalLength){
        progressBar.setIndeterminate(false);
        process.animate().alpha(1).setDuration(ANIM_TIME);
        // The percentage is computed in floating point; 600,000 of 2,000,000 bytes gives 30.0.
        Double downloaded= currentOffset*100/(totalLength*1.0);
        // The value is clamped to 0–100, and a value from 0.5 up to 1 is raised to 1 so it counts
        // as started. Anything under 0.5 keeps the connecting text and an indeterminate bar.
        downloaded=downloaded>100?100.0:downloaded<0?0:downloaded>=0.5&&downloaded<1?1:downloaded;
        if (downloaded<1){
            processText.setText("در حال برقراری ارتباط ...");
            progressBar.setIndeterminate(true);
        }else {
            progressBar.setProgress(downloaded.intValue());
            // Sizes use decimal units with integer division, so 2,500,000 bytes shows as 2
            // megabytes and exactly 1000 shows in bytes. The total is placed before the current
            // amount.
            String total= totalLength>1000000?totalLength/1000000+" مگابایت":totalLength>1000?totalLength/1000+" کیلوبایت":totalLength+" بایت";
            String current= currentOffset>1000000?currentOffset/1000000+" مگابایت":currentOffset>1000?currentOffset/1000+" کیلوبایت":currentOffset+" بایت";
            processText.setText(total + " / " + current);
        }
    }

    private void onStartDownload(DownloadTask task){
        processText.setText("در حال آماده سازی ...");
        progressBar.setIndeterminate(true);
        process.animate().alpha(1).setDuration(ANIM_TIME);
    }

    private void onCompleteDownload(DownloadTask task){
        // The path is recorded and the callback fired only when a file exists; otherwise the
        // generic error is shown.
        if (task.getFile()!=null){
            content.setPath(task.getFile().getAbsolutePath());
            saveSession(content,context);
            if (result!=null){
                result.onResult(null);
            }
        }else {
            onShowError(false,null);
        }
    }

    public void onCancelDownload() {
        // Does nothing when no task has been created or found.
        if (task!=null){
            task.cancel();
        }

    }

    public void checkResume(Content c){
        // Finds an existing task for the given content id in the shared DownloadInstance. If it
        // has info, it is cancelled and re-enqueued with this view's listener, so its progress
        // reaches this view.
        task= DownloadInstance.getInstance().getTask(c.getContent_id());
        if (task!=null&&task.getInfo()!=null){
            DownloadListener1 l=createListener();
            task.cancel();
            task.enqueue(l);
        }
    }

    private static boolean isExist(Content c, Context context){
        return getFile(c.getContent_id(),context)!=null;
    }

    /**
     * Returns a file only when the id is non-null, the history holds a record with a path, and
     * that file still exists on disk; otherwise it returns null. Each call reads and parses the
     * whole history.
     */
    public static File getFile(String id,Context context){
        if (id!=null){
            Content c=findSession(id,context);
            if (c!=null&&c.getPath()!=null){
                File f=new File(c.getPath());
                if (f.exists()){
                    return f;
                }else {
                    return null;
                }
            }else {
                return null;
            }
        }else {
            return null;
        }
    }

    private static void saveSession(Content content,Context context){
        // Appends only when no record with the same id exists, so a duplicate leaves the earlier
        // entry and its path unchanged. The whole array is rewritten, and apply() commits
        // asynchronously.
        ArrayList<Content> contents=getHistory(context);
        for (Content c:contents){
            if (c!=null&&c.getContent_id()!=null&&c.getContent_id().equals(content.getContent_id())){
                return;
            }
        }
        contents.add(content);
        SharedPreferences.Editor editor=BaseActivity.db(context).edit();
        editor.putString(HISTORY,GSON.toJson(contents.toArray(new Content[contents.size()])));
        editor.apply();
    }

    /**
     * Returns an empty list when the key is missing or parsing throws, because any Throwable is
     * caught.
     */
    public static ArrayList<Content> getHistory(Context context){
        ArrayList<Content> items=new ArrayList<>();
        try {
            String json = BaseActivity.db(context).getString(HISTORY, null);
            Content[] contentList = json != null ? GSON.fromJson(json, Content[].class) : null;
            if (contentList != null) {
                Collections.addAll(items, contentList);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return items;
    }

    private static Content findSession(String session_id, Context context){
        ArrayList<Content> items=getHistory(context);
        // Returns the first record whose id matches.
        for (Content c:items){
            if (session_id!=null&&c!=null&&c.getContent_id()!=null&&c.getContent_id().equals(session_id)){
                return c;
            }
        }
        return null;
    }

    public static void removeSession(String session_id,Context c){
        if (session_id==null){
            return;
        }
        // Rebuilds the list without the matching records and deletes their files. A failing
        // delete, for example one with a null path, is swallowed. Null entries are kept in the
        // list.
        ArrayList<Content> list=new ArrayList<>();
        ArrayList<Content> items=getHistory(c);
        for (Content item:items){
            if (item!=null&&item.getContent_id()!=null&&item.getContent_id().equals(session_id)){
                try {
                    File f=new File(item.getPath());
                    if (f.exists()) {
                        f.delete();
                    }
                }catch (Throwable t){
                }
            }else {
                list.add(item);
            }
        }
        SharedPreferences.Editor editor=BaseActivity.db(c).edit();
        editor.putString(HISTORY,GSON.toJson(list.toArray(new Content[list.size()])));
        editor.apply();
    }

    public void start() {
        // Needs content with an id. A task already registered with info for that id, whether
        // running or not, blocks a new download.
        if (content==null||content.getContent_id()==null){
            return;
        }
        task= DownloadInstance.getInstance().getTask(content.getContent_id());
        if (task!=null&&task.getInfo()!=null){
            return;
        }else {
            download();
        }
    }

    public void release(){
        // Cancels only when both content and a task are set.
        if (content==null||task==null){
            return;
        }
        onCancelDownload();
    }

    /**
     * Fade-in duration in milliseconds for the progress row.
     */
    public static final long ANIM_TIME=200;

}
