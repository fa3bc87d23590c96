/*
 * Loads text into an editable field and plays it one word at a time in a SpritzerTextView at an
 * adjustable words-per-minute rate. The text comes from a shared intent's extra text or a
 * fallback, and a background LinkContentTask may replace it with an article fetched from a URL.
 * onViewCreated binds the views, wires their listeners in setTasks, then hands the intent to that
 * task. Pressing the read toggle counts the words, starts a counter thread and a one-second
 * countdown, then plays. The flags ok_toggle and thread_stop, the static text and the word count
 * are shared across these steps, and clean() resets them.
 */
package com.tortevex.readfaster.fragments;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garnevel.textspritzer.lib.DelayStrategy;
import com.garnevel.textspritzer.lib.Spritzer;
import com.garnevel.textspritzer.lib.SpritzerTextView;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tortevex.readfaster.MainActivity;
import com.tortevex.readfaster.R;
import com.tortevex.readfaster.libs.Bookmark;
import com.tortevex.readfaster.libs.CircularSeekBar;

import de.jetwick.snacktory.HtmlFetcher;
import de.jetwick.snacktory.JResult;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SECTIONS:
 * Life Cycle
 * Setter
 * Work
 * Getter
 * Helpers
 */

public class ReadFragment extends Fragment implements View.OnSystemUiVisibilityChangeListener, MainActivity.HandleIntent {

    //Atributes

    private int wpm = 350;
    /**
     * Word count of the text being played, set on the first read press after a reset. The counter
     * thread divides by it and is only started when it is nonzero.
     */
    private int nr_cuv;
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * ok_toggle is true once the text has been handed to the spritzer and the counter thread
     * started, so later presses only resume playback. thread_stop tells the counter thread to
     * exit.
     */
    public Boolean ok_toggle=false,thread_stop = false;
    /**
     * Static text shared by the text watcher, LinkContentTask and procesareText. procesareText
     * rewrites it in place, replacing newlines with spaces.
     */
    public static String text = null;
    public boolean bookmark_state;
    private Thread t;
    /**
     * Single instance handed out by getInstance, kept for the whole process.
     */
    private static ReadFragment instance = null;
    /**
     * Created lazily on the first displayInterstitial call and reused after that.
     */
    private InterstitialAd interstitial = null;
    // The application context, for tasks that may end after the fragment is detached.
    private Context context;


    //Components

    private RelativeLayout edit_text_layout;
    public EditText et_imput;

    public ToggleButton btn_read_faster;

    private Button btn_camera_background;

    public ToggleButton btn_delete;
    public ToggleButton btn_extands;

    /**
     * Its progress is offset from the wpm by 100; see CircularSeekBarListener.
     */
    public CircularSeekBar  seekbar;
    public TextView wpm_tv;
    public TextView word_count_tv;


    /**
     * Both progress bars always receive the same percentage from the counter thread.
     */
    private ProgressBar progressBar;
    private ProgressBar progressBar2;

    public SpritzerTextView spritzerTV;

    /**
     * In portrait this is made square, collapsed by the extend toggle, and given a bottom margin
     * in full-screen reading.
     */
    private RelativeLayout convert_layout;
    private ViewGroup editViewGroup;


    //CONSTRUCTORS

    //For preventing recreation of the Fragment
    public static synchronized ReadFragment getInstance(){
        // Synchronized, so concurrent callers cannot create two instances. Every caller gets the
        // same fragment, together with its field state.
        if (instance == null)
            instance=new ReadFragment();
        return instance;
    }


    //LIFE CYCLE
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_read, container, false);
        //enabling options menu
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only if text was already loaded and the read toggle is still on. A
        // fresh fragment waits for a press instead.
        if(ok_toggle && btn_read_faster.isChecked()){
            spritzerTV.play();
        }

    }

    @Override
    public void onPause(){    super.onPause();  spritzerTV.pause();
        AppMsg.cancelAll(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() { super.onDestroy();
        AppMsg.cancelAll(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context outlives the activity, so isInternetAvailable, getLinkSettings
        // and the bookmark task can still use it after the fragment detaches.
        context = getActivity().getApplicationContext();
        et_imput = (EditText) view.findViewById(R.id.imputText);
        btn_delete = (ToggleButton) view.findViewById(R.id.btn_delete);
        spritzerTV = (SpritzerTextView) view.findViewById(R.id.spritzTV);
        btn_read_faster = (ToggleButton) view.findViewById(R.id.btn_read);
        seekbar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar1);
        wpm_tv = (TextView)  view.findViewById(R.id.wpm_tv);
        word_count_tv = (TextView) view.findViewById(R.id.word_count);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        progressBar2=(ProgressBar)view.findViewById(R.id.progressBar2);
        convert_layout = (RelativeLayout) view.findViewById(R.id.converter_layout);
        edit_text_layout = (RelativeLayout) view.findViewById(R.id.edit_text_layout);
        editViewGroup = (ViewGroup ) view.findViewById(R.id.edit_text_layout);
        btn_extands = (ToggleButton) view.findViewById(R.id.btn_extands);
        btn_camera_background = (Button) view.findViewById(R.id.camera_background);




        // getView() is already set here because onViewCreated runs after onCreateView returns.
        // Enabling CHANGING animates children whose size changes, such as convert_layout.
        ViewGroup viewGroup = (ViewGroup)getView().findViewById(R.id.fragment_read);
        LayoutTransition transition = viewGroup.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);



        // The order matters. The text watcher must exist before onNewIntent, so text fetched into
        // et_imput also updates the static text. initializaionWidgets sets text size 35, and
        // optimizeLayout then overrides it in portrait.
        setTasks();
        initializaionWidgets();
        optimizeLayout();
        onNewIntent(getActivity().getIntent());
        displayInterstitial();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Text shared into the app arrives as EXTRA_TEXT. When it is absent or empty, the very
        // first launch shows the bundled welcome sample and later launches use a random-page URL.
        // The firstrun flag is cleared in both branches.
        String link=intent.getStringExtra(Intent.EXTRA_TEXT);
        if(link==null || link.length()<1){
            boolean firstrun=getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("firstrun", true);
            if(firstrun) {
                link= getString(R.string.welcome_sample);
            } else {
                link="http://en.wikipedia.org/wiki/Special:Randompage";
            }
            getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).apply();
        }
        // The value is passed to the task whether it is a URL or plain text. Plain text comes back
        // unchanged.
        new LinkContentTask().execute(new String[] { link });

    }

    /**
     * Also registers the fragment for system UI visibility changes. It is called again when the
     * extend toggle is unchecked, to restore the portrait height.
     */
    private void optimizeLayout(){

        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        Display display = ((WindowManager) getActivity().getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        // Determine Display information
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        ViewGroup.LayoutParams layoutParams = convert_layout.getLayoutParams();

            switch(rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:

                // Portrait Orientation

                layoutParams.height = width;

                // xdpi × 0.03937008 gives pixels per millimetre, so the size is 4 plus half the
                // screen width in mm. For example, 1080 px at xdpi 420 is about 16.5 px/mm, which
                // gives about 65.3 mm and a text size of about 36.7.
                spritzerTV.setTextSize(4 + ((width / (dm.xdpi * 0.03937008f)) / 2));
                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:

                // Landscape Orientation

                break;

            // This should not be possible
            default:

                break;

        }
    }

    /**
     * A previously loaded ad is shown if ready, then a new load is always requested. An ad loaded
     * now therefore appears on the next call, from onViewCreated or returnFromFullScreen.
     */
    public void displayInterstitial() {
        if(interstitial==null){
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        }
        if(interstitial.isLoaded())
        {
            interstitial.show();
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }


    //SETTERS
    private void initializaionWidgets(){

        // The seek bar stores wpm minus 100, so the default 350 wpm sets progress 250.
        seekbar.setProgress(wpm - 100);
        seekbar.setOnSeekBarChangeListener(new CircularSeekBarListener());

        spritzerTV.setTextSize(35);
        spritzerTV.setWpm(wpm);
        spritzerTV.setTypeface(Typeface.MONOSPACE);
        // The label reads the rate back from the spritzer instead of using the field.
        wpm_tv.setText(Integer.toString(spritzerTV.getWpm()) + " wpm");

        startAnimations();

    }

    private void startAnimations(){
        // One spritz_appear animation object is started on both the spritzer and the layout over
        // it.
        RelativeLayout overSpritzerLayout=(RelativeLayout)getView().findViewById(R.id.overSpritzerLayout);

        Animation circle_appeare = AnimationUtils.loadAnimation(getActivity(), R.anim.circle_appeare);
        Animation spritz_appear = AnimationUtils.loadAnimation(getActivity(), R.anim.spritz_appear);
        Animation wpm_appear = AnimationUtils.loadAnimation(getActivity(), R.anim.wpm_appear);
        Animation btn_appear = AnimationUtils.loadAnimation(getActivity(), R.anim.btn_appear);

        //Animations START
        seekbar.startAnimation(circle_appeare);
        wpm_tv.startAnimation(wpm_appear);
        btn_read_faster.startAnimation(btn_appear);
        spritzerTV.startAnimation(spritz_appear);
        overSpritzerLayout.startAnimation(spritz_appear);


    }

    //Initialization of the functionality for the components
    private void setTasks(){

        //EditText

        et_imput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit, including programmatic setText calls, so the static text
                // always mirrors the box. Clearing the box sets it to an empty string.
                text = String.valueOf(et_imput.getText());
            }
        });

        //Toggle Buttons

        btn_extands.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checked sets the converter height to 0, collapsing it. Unchecked recomputes
                    // the height through optimizeLayout, which only changes it in portrait.
                    if(isChecked) {
                        ViewGroup.LayoutParams layoutParams = convert_layout.getLayoutParams();
                        layoutParams.height = 0;
                    }else {
                        optimizeLayout();
                    }

                }
        });


        btn_delete.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Clearing the box empties the static text through the watcher. clean() then stops
                // playback and the counter thread.
                et_imput.setText("");
                clean();
            }
        });

        //SpritzerTextView
        spritzerTV.setOnClickControlListener(new SpritzerTextView.OnClickControlListener() {
            @Override
            public void onPause() {
                // Taps on the spritzer view keep the read toggle in sync. Setting it true in
                // onPlay fires the toggle listener below, which runs the countdown and starts
                // playback.
                spritzerTV.pause();
                btn_read_faster.setChecked(false);
            }

            @Override
            public void onPlay() {
                btn_read_faster.setChecked(true);
            }
        });

        //Read button
        btn_read_faster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){

                    // thread_stop is cleared before the counter thread may be started, otherwise
                    // the new thread would exit at once.
                    thread_stop=false;
                   //Onlys at first time when spritzer button is pressed
                    if(ok_toggle==false){

                        //counting words
                        nr_cuv=procesareText();
                        // With zero words, unchecking re-enters this listener with false, which
                        // pauses and leaves full screen. The check below then shows the toast.
                        if(nr_cuv!=0){

                            spritzerTV.setSpritzText(text);
                            wordCountAppear();
                            wordCounting();
                            ok_toggle=true;

                        }
                        else{
                            btn_read_faster.setChecked(false);

                        }
                    }
                    // On later presses ok_toggle is true, so the count from the first press is
                    // reused and the text is not recounted.
                    if(nr_cuv!=0){
                        goInFullScreen();
                        //Begin Count Down Animation
                        spritzerTV.setText("Be ready");

                        Handler handlerTimer = new Handler();
                        // The toggle is re-checked after the one-second countdown in case the user
                        // turned it off meanwhile. In that case the prompt is cleared and the
                        // layout restored.
                        handlerTimer.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(btn_read_faster.isChecked()){
                                    spritzerTV.play();


                                }else{
                                    spritzerTV.setText("");
                                    returnFromFullScreen();
                                }
                            }
                        }, 1000);

                    }else{
                        Toast.makeText(getActivity().getApplication(),"There's nothing to read",Toast.LENGTH_SHORT).show();

                    }
                }else{
                    spritzerTV.pause();
                    // CompoundButton only notifies listeners on an actual state change, so this
                    // call does not recurse.
                    btn_read_faster.setChecked(false);
                    returnFromFullScreen();
                }


            }
        });
        //SpritzerListener
        spritzerTV.setOnCompletionListener(new Spritzer.OnCompletionListener(){

            @Override
            public void onComplete() {
                // Reaching the last word resets everything through clean(), so the next press
                // recounts and reloads the text.
                ReadFragment.this.clean();
            }
        });
        spritzerTV.setDelayStrategy(new DelayStrategy(){

            @Override
            public int delayMultiplier(String nextWord) {
                // Every word gets multiplier 1, whatever its length.
                int addDelay = 1;

                if(nextWord.length() > 5){
                }
                return addDelay;
            }
        });

    }




    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void goInFullScreen(){

        edit_text_layout.setVisibility(View.INVISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The bottom margin is 70% of the screen height minus the width. For example, 1920 × 1080
        // gives 1344 − 1080 = 264 px.
        int smallMargin = ( (dm.heightPixels * 7 )/10) - dm.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convert_layout.getLayoutParams();
        params.setMargins(0, 0, 0, smallMargin);
        convert_layout.setLayoutParams(params);
        Animation alphaChange = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_change_animation);
        wpm_tv.startAnimation(alphaChange);
        seekbar.startAnimation(alphaChange);
        btn_read_faster.startAnimation(alphaChange);
        word_count_tv.startAnimation(alphaChange);

        Handler handlerTimer = new Handler();
        // The lasting alpha values are set 500 ms later, separately from the alpha animation
        // started above.
        handlerTimer.postDelayed(new Runnable() {

            @Override
            public void run() {
                btn_read_faster.setAlpha(0.5f);
                seekbar.setAlpha(0.3f);
                wpm_tv.setAlpha(0.3f);
                word_count_tv.setAlpha(0.6f);
            }
        }, 500);


    }
    private void returnFromFullScreen(){

        edit_text_layout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) convert_layout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        convert_layout.setLayoutParams(layoutParams);

        Animation alphaRestore = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_restore_animation);
        // Each alpha is reset to 1 before the restore animation starts, undoing the values set in
        // goInFullScreen. An interstitial is then shown or requested.
        wpm_tv.setAlpha(1.0f);
        wpm_tv.startAnimation(alphaRestore);
        seekbar.setAlpha(1.0f);
        seekbar.startAnimation(alphaRestore);
        btn_read_faster.setAlpha(1.0f);
        btn_read_faster.startAnimation(alphaRestore);
        word_count_tv.setAlpha(1.0f);
        word_count_tv.startAnimation(alphaRestore);
        displayInterstitial();
    }


    //WORK

    public void wordCounting(){


        // Runs until the spritzer's index passes the word count, ok_toggle turns false or
        // thread_stop is set. The percentage is index × 100 / nr_cuv, so word 50 of 200 gives 25.
        // Any exception caught below ends the thread.
        t=new Thread() {
            public void run() {
                String precedent_aux=null;
                while (nr_cuv >= spritzerTV.getCurrentWordIndex()&&ReadFragment.this.ok_toggle) {



                    progressBar2.setProgress((spritzerTV.getCurrentWordIndex()*100)/nr_cuv);
                    progressBar.setProgress((spritzerTV.getCurrentWordIndex() * 100) / nr_cuv);

                    try {
                        if ( thread_stop==true){
                            break;
                        }

                        final String aux=Integer.toString(spritzerTV.getCurrentWordIndex()) + "/"
                                + Integer.toString(nr_cuv);

                        //only update the counter when the value changed
                        if (aux.equals(precedent_aux)==false ){
                            // Text views must be changed on the UI thread, so the new counter text
                            // is posted there.
                            ReadFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    ReadFragment.this.word_count_tv.setText(aux);
                                }
                            });
                            precedent_aux=aux;}
                    } catch (Exception e) {

                        break;
                    }

                }
            }
        };
        t.start();

    }


    public  void clean(){
        // Unchecking first, while ok_toggle still holds, lets the toggle listener pause and leave
        // full screen. thread_stop then ends the counter thread. The counter fades out only if it
        // was shown. Clearing ok_toggle makes the next press recount the words.
        btn_read_faster.setChecked(false);
        thread_stop=true;
        if(ok_toggle) {
            wordCountDisappear();
        }
        ok_toggle = false;
        progressBar.setProgress(0);
        progressBar2.setProgress(0);

        spritzerTV.setSpritzText("");
        spritzerTV.setText("");

    }


    private void wordCountAppear(){
        Animation animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.wpm_counter_animation);
        word_count_tv.setVisibility(View.VISIBLE);
        word_count_tv.startAnimation(animationIn);
    }
    private void wordCountDisappear(){
        Animation animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.wpm_counter_disappear_animation);
        word_count_tv.startAnimation(animationOut);
        word_count_tv.setVisibility(View.INVISIBLE);
    }

    //Processing the text in entering from EditText
    private int procesareText() {
        // Blank or null text yields 0. Otherwise the text is split on whitespace runs, so "Hello
        // world\nagain" counts 3 words.
        int nr_cuv = 0;

        if (text != null && !text.trim().equals("")) {
            text = text.replaceAll("\n", " ");
            String[] text_array = text.trim().split("\\s+");
            nr_cuv = text_array.length;
        }
        return nr_cuv;
    }


    // For bookmarks: start a new Read Textview, putting the chosen bookmark
    public void restoreBookmark(Bookmark b){
        // Performs the same reset as clean(), but hides the counter without an animation. Setting
        // the box updates the static text through the watcher, and the pager then moves to page 1.
        String s=b.getContent();
        btn_read_faster.setChecked(false);
        thread_stop=true;
        if(ok_toggle)
        word_count_tv.setVisibility(View.INVISIBLE);
        ok_toggle = false;
        progressBar.setProgress(0);
        progressBar2.setProgress(0);

        spritzerTV.setSpritzText("");
        spritzerTV.setText("");
        et_imput.setText(s);
        MainActivity.pager.setCurrentItem(1, true);

    }

    public void addBookmark(){

        // Shows an indeterminate dialog that onPostExecute dismisses once the bookmark is saved or
        // rejected.
        final ProgressDialog progressDialog=ProgressDialog.show(getActivity(), "Bookmarking", "Please wait",true);

        new AsyncTask<Void, Void, Boolean>() {
            String ct;
            @Override
            protected void onPreExecute() {
                spritzerTV.pause();
                btn_read_faster.setChecked(false);
                StringBuilder br=new StringBuilder();
                // onPreExecute runs on the UI thread. Copying into a new deque lets the words be
                // drained here without consuming the spritzer's own queue. They are joined with a
                // trailing space.
                ArrayDeque<String> deq=new ArrayDeque<>(spritzerTV.getSpritzer().getWordQueue());
                while (deq.size()>0){
                    br.append(deq.getFirst()).append(" ");
                    deq.removeFirst();
                }
                ct=br.toString();

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Content shorter than 3 characters is refused, for example a single one-letter
                // word plus its space. Otherwise it is stored with the current time through
                // BookmarksFragment.addBookmark, using the application context.
                if(ct.length()<3){
                    return false;
                }
                long time= System.currentTimeMillis();
                Bookmark n=new Bookmark(ct,time);
                BookmarksFragment.addBookmark(context, n);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result) {
                    Toast.makeText(context, "Bookmark added successfully", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, "There is nothing to add", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        }.execute();


    }

    //GETTERS

    //Private Attributes


    private boolean getLinkSettings(){
        // Reads the "links" preference, true by default. When it is false, LinkContentTask returns
        // its input without fetching it.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("links",true);

    }

    //HELPERS

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // When low-profile mode gets cleared, switch it back on.
        if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
            // Whenever the low-profile flag is cleared, it is set again, so dimmed system bars are
            // restored after the user brings them back.
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }



    //SeekBar Listener
    public class CircularSeekBarListener implements CircularSeekBar.OnCircularSeekBarChangeListener {
        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

            // The rate is progress plus 100, so progress 0 gives 100 wpm and progress 250 gives
            // 350.
            wpm = progress + 100;
            spritzerTV.setWpm(ReadFragment.this.wpm);
            wpm_tv.setText(Integer.toString(wpm) + " wpm");

        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {
            stopWpm();
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {
            // The label grows to 22 while the user drags and drops back to 18 with a scale
            // animation on release.
            moveWpm();
        }
    }

    //Animation for change text wpm(label)

    private void moveWpm(){
        wpm_tv.setTextSize(22);

    }

    private void stopWpm(){
        Animation wpmScale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
        wpm_tv.startAnimation(wpmScale);
        wpm_tv.setTextSize(18);
    }

    //MENU--
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.read_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Both menu items open the same upgrade dialog.
        if (id == R.id.action_bookmark) {
            goPro();
        }

        if (id ==R.id.action_read_on_wear){

            goPro();

        }
        return super.onOptionsItemSelected(item);
    }

 public void goPro(){
     // Playback is paused and the toggle unchecked so reading stops behind the dialog.
     spritzerTV.pause();
     btn_read_faster.setChecked(false);
     new MaterialDialog.Builder(getActivity())
             .title(R.string.go_pro_title)
             .content(R.string.go_pro_message)
             .positiveText(R.string.get_it)
             .negativeText(R.string.do_not_want)
             .onPositive(new MaterialDialog.SingleButtonCallback() {
                 @Override
                 public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                     try {
                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortevex.readfasterpro")));
                     } catch (ActivityNotFoundException anfe) {
                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortevex.readfasterpro")));
                     }
                 }
             })
             .show();
    }


    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active, connected network is tried. A DNS lookup of a host name then confirms
        // reachability, and a lookup failure returns false. The lookup blocks, so this is called
        // from doInBackground.
        if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            try
            {
                InetAddress ipAddr = InetAddress.getByName("www.google.com");

                return !ipAddr.toString().isEmpty();

            } catch (UnknownHostException e) {
                return false;
            }
        }
        return false;
    }





    ///// Utility tasks

    public class LinkContentTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute(){

            // The placeholder also reaches the static text through the watcher until onPostExecute
            // replaces it.
            et_imput.setText("Reading the link...");
        }
        @Override
        protected String doInBackground(String... link) {

            // Only a string that is a whole URL, with links enabled, is fetched. Anything else is
            // returned as it came. A URL without connectivity becomes an empty string.
            String link_part = link[0];
            if (getLinkSettings()) {

                if (isValidUrl(link_part)) {
                    if(!isInternetAvailable()){

                        link_part = "";

                    }else{
                        // Relaxes StrictMode's thread policy for this worker thread before the
                        // network fetch.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        //SnackTory implementation
                        HtmlFetcher fetcher = new HtmlFetcher();
                        JResult res = null;
                        try {
                            // Fetches with a 10000 ms timeout. A thrown exception leaves res null.
                            res = fetcher.fetchAndExtract(link_part, 10000, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String contents = null;
                        // Only a result with a non-empty title is used, as title, blank line, then
                        // body. Otherwise contents stays null, and onPostExecute treats null like
                        // empty.
                        if(res != null && res.getTitle()!=null && !res.getTitle().equals("")) {
                            String title = res.getTitle() + "\n\n";
                            String bodyText = res.getText();
                            contents = title + bodyText;
                        }
                        link_part = contents;

                    }

                }
            }
            return link_part;
        }

        @Override
        protected void onProgressUpdate(Integer... a){
        }

        @Override
        protected void onPostExecute(String result) {
            String text_part="";
            // Non-empty text gets a "Touch to start" prompt. In both branches the static text, the
            // box and the spritzer receive the same string, with empty strings when there is
            // nothing.
            if (result != null && !result.isEmpty()) {
                  spritzerTV.setText("Touch to start");
                  text_part=result;
                ReadFragment.text=text_part;
                et_imput.setText(text_part);
                spritzerTV.setSpritzText(text_part);
            } else {
                  text_part="";
                ReadFragment.text=text_part;
                et_imput.setText(text_part);
                spritzerTV.setSpritzText(text_part);
            }
        }
        private boolean isValidUrl(String url) {
            Pattern p = Patterns.WEB_URL;
            Matcher m = p.matcher(url);
            // matches() requires the whole string to be a URL, so prose containing a link is
            // treated as plain text.
            return m.matches();
        }
    }


}
