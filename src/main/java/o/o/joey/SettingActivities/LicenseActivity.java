/*
 * Builds and shows a scrolling list of third-party credits and licenses when the screen opens. All
 * the work happens in onCreate. It sets the layout and toolbar, turns on swiping, and fills one
 * list with entries made by LicenseFactory. It then wraps that list in a LicenseListAdapter and
 * attaches it to a vertical RecyclerView. The list is a local built fresh on each creation, and
 * the class keeps no fields of its own.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LicenseFactory;
import app.resources2.LicenseItem;
import licenses.LicenseListAdapter;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

/**
 * Extends SlidingBaseActivity, whose helpers setContentLayout, setupToolbar and enableSwipe are
 * called below; what they do is defined in that base class.
 */
public class LicenseActivity extends SlidingBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so the activity is initialized before any layout or toolbar
        // setup; Android throws when an activity's onCreate does not call through to super.
        super.onCreate(savedInstanceState);
        // The layout is applied before any view lookup, because findViewById for R.id.recyclerView
        // below can only resolve views once license_activity is the content.
        setContentLayout(R.layout.license_activity);

        // Uses the license setting's title string on the view with id R.id.toolbar; the two true
        // flags go straight to the base class, which decides their meaning.
        setupToolbar(R.string.setting_item_license, R.id.toolbar, true, true);
        // Turns on the base class's swipe behaviour for this screen; it takes no arguments and
        // does not touch the list built below.
        enableSwipe();
        // Entries are appended in the order written, so the order of the add calls is the order of
        // the list handed to the adapter; moving a line moves that credit.
        List<LicenseItem> list = new ArrayList<>();

        // Entries from create take three strings: a title, a holder or source, and a license link;
        // this first one credits an image hosting service rather than a code library.
        list.add(LicenseFactory.create("Free Image hosting by:", "Freeimage.host", "https://freeimage.host/"));


        list.add(LicenseFactory.create("Android SDK", "Google Inc.", "https://developer.android.com/sdk/terms.html"));
        // fromRepo takes only an owner/name repository path; other repository-based entries below
        // use fromRepoMd, fromRepoTxt, fromRepoFile or withLicense instead, and what each variant
        // produces is defined in LicenseFactory.
        list.add(LicenseFactory.fromRepo("square/okhttp"));
        list.add(LicenseFactory.fromRepo("davemorrissey/subsampling-scale-image-view"));
        list.add(LicenseFactory.create("RecyclerView", "AOSP", "http://www.apache.org/licenses/LICENSE-2.0"));
        list.add(LicenseFactory.create("AndroidX", "AOSP", "http://www.apache.org/licenses/LICENSE-2.0"));
        list.add(LicenseFactory.create("Material", "AOSP", "http://www.apache.org/licenses/LICENSE-2.0"));
        list.add(LicenseFactory.create("Support Annotations", "AOSP", "http://www.apache.org/licenses/LICENSE-2.0"));
        list.add(LicenseFactory.create("Koala image: with changes", "Twitter", "https://creativecommons.org/licenses/by/4.0/"));
        list.add(LicenseFactory.create("Indian Parliament image: with changes", "Mira Castell",
                "https://creativecommons.org/licenses/by/4.0/"));
        // For this and the next media credit, the second argument is a source link instead of a
        // name, so the middle field is free text rather than always an author.
        list.add(LicenseFactory.create("Jingle sound", "https://sounds.example/jingle",
                "https://creativecommons.org/licenses/by/3.0/"));
        list.add(LicenseFactory.create("Nano tube : with changes", "https://photos.example/nanotube",
                "https://creativecommons.org/licenses/by/2.0/"));
        list.add(LicenseFactory.fromRepo("nostra13/Android-Universal-Image-Loader"));
        list.add(LicenseFactory.create("Commons Lang 3", "The Apache Software Foundation",
                "http://www.apache.org/licenses/LICENSE-2.0"));
        list.add(LicenseFactory.create("Commons Text", "The Apache Software Foundation",
                "http://www.apache.org/licenses/LICENSE-2.0"));
        // withLicense pairs a repository path with LicenseFactory.DEFAULT_LICENSE instead of
        // naming a license for each entry; the same constant is reused at several later lines.
        list.add(LicenseFactory.withLicense("greenrobot/greenDAO", LicenseFactory.DEFAULT_LICENSE));
        list.add(LicenseFactory.create("Gson", "Google Inc.", "http://www.apache.org/licenses/LICENSE-2.0"));
        // fromRepoFile takes the repository path, a branch-relative file path and a third string;
        // here the third string is a license name, while later calls pass an empty string.
        list.add(LicenseFactory.fromRepoFile("atlassian/commonmark-java", "master/LICENSE.txt", "BSD 2-Clause"));
        list.add(LicenseFactory.fromRepo("greenrobot/EventBus"));
        list.add(LicenseFactory.fromRepo("orhanobut/logger"));
        list.add(LicenseFactory.fromRepo("sprylab/texturevideoview"));
        list.add(LicenseFactory.fromRepoMd("ShawnLin013/NumberPicker"));
        list.add(LicenseFactory.fromRepo("hotchemi/PermissionsDispatcher"));
        list.add(LicenseFactory.fromRepo("lingochamp/FileDownloader"));
        list.add(LicenseFactory.fromRepo("Clans/FloatingActionButton"));
        list.add(LicenseFactory.fromRepo("AndroidDeveloperLB/AutoFitTextView"));
        list.add(LicenseFactory.fromRepo("manolovn/trianglify"));
        list.add(LicenseFactory.create("Jsoup", "Jonathan Hedley", "https://jsoup.org/license"));
        list.add(LicenseFactory.fromRepo("deano2390/FlowTextView"));
        list.add(LicenseFactory.fromRepo("rubensousa/BottomSheetBuilder"));
        list.add(LicenseFactory.fromRepo("Jude95/SwipeBackHelper"));
        list.add(LicenseFactory.fromRepo("liuguangqiang/SwipeBack"));
        list.add(LicenseFactory.fromRepo("ikew0ng/SwipeBackLayout"));
        list.add(LicenseFactory.fromRepo("sockeqwe/SwipeBack"));
        list.add(LicenseFactory.fromRepo("hanks-zyh/SmallBang"));
        list.add(LicenseFactory.fromRepoMd("joestelmach/natty"));
        list.add(LicenseFactory.fromRepo("chrisjenx/Calligraphy"));
        list.add(LicenseFactory.fromRepoMd("MatthewYork/Colours"));
        list.add(LicenseFactory.fromRepoMd("mattbdean/JRAW"));
        // This is the only call to fromRepoTxt in the whole list.
        list.add(LicenseFactory.fromRepoTxt("vivin/GenericTree"));
        list.add(LicenseFactory.fromRepo("yadav-rahul/TastyToast"));
        list.add(LicenseFactory.fromRepo("afollestad/material-dialogs"));
        list.add(LicenseFactory.fromRepo("commonsguy/cwac-wakeful"));
        // The file path is given explicitly because it differs between repositories, such as
        // master/LICENSE here and master/LICENSE.TXT or master/LICENSE-junit.txt further down.
        list.add(LicenseFactory.fromRepoFile("koral--/android-gif-drawable", "master/LICENSE", ""));
        list.add(LicenseFactory.fromRepo("evernote/android-job"));
        list.add(LicenseFactory.fromRepoMd("simbiose/Encryption"));
        list.add(LicenseFactory.fromRepo("martin-stone/hsv-alpha-color-picker-android"));
        list.add(LicenseFactory.fromRepo("JakeWharton/butterknife"));
        list.add(LicenseFactory.fromRepo("square/leakcanary"));
        list.add(LicenseFactory.create("Jackson", "FasterXML, LLC", "http://www.apache.org/licenses/LICENSE-2.0"));
        list.add(LicenseFactory.fromRepoFile("vinc3m1/RoundedImageView", "master/LICENSE", ""));
        list.add(LicenseFactory.create("Guava", "Google", "http://www.apache.org/licenses/LICENSE-2.0"));
        list.add(LicenseFactory.fromRepo("wooplr/Spotlight"));
        list.add(LicenseFactory.fromRepo("yshrsmz/LicenseAdapter"));
        list.add(LicenseFactory.fromRepoFile("opoloo/androidicons", "master/LICENSE.TXT", ""));
        list.add(LicenseFactory.fromRepo("lusfold/AndroidKeyValueStore"));
        list.add(LicenseFactory.fromRepoFile("junit-team/junit4", "master/LICENSE-junit.txt", ""));
        list.add(LicenseFactory.fromRepoMd("mockito/mockito"));
        list.add(LicenseFactory.fromRepoFile("hamcrest/JavaHamcrest", "master/LICENSE.TXT", ""));
        list.add(LicenseFactory.fromRepo("PomepuyN/discreet-app-rate"));
        list.add(LicenseFactory.fromRepo("google/ExoPlayer"));
        list.add(LicenseFactory.fromRepo("aritraroy/PinLockView"));
        list.add(LicenseFactory.fromRepo("google/flexbox-layout"));
        list.add(LicenseFactory.fromRepo("TakahikoKawasaki/nv-websocket-client"));
        list.add(LicenseFactory.fromRepo("philliphsu/BottomSheetPickers"));
        list.add(LicenseFactory.fromRepo("javiersantos/PiracyChecker"));
        list.add(LicenseFactory.fromRepo("zalnomex/zalnomex-android-sdk"));
        list.add(LicenseFactory.fromRepo("artem-zinnatullin/RxJavaProGuardRules"));
        list.add(LicenseFactory.fromRepo("ReactiveX/RxJava"));
        list.add(LicenseFactory.fromRepo("ReactiveX/RxAndroid"));
        list.add(LicenseFactory.withLicense("yuweiguocn/GreenDaoUpgradeHelper", LicenseFactory.DEFAULT_LICENSE));
        list.add(LicenseFactory.fromRepoMd("douglasjunior/android-simple-tooltip"));
        list.add(LicenseFactory.fromRepoMd("venmo/tooltip-view"));
        list.add(LicenseFactory.fromRepoMd("sephiroth74/android-target-tooltip"));
        list.add(LicenseFactory.fromRepo("emilsjolander/StickyListHeaders"));
        list.add(LicenseFactory.fromRepo("wasabeef/recyclerview-animators"));
        list.add(LicenseFactory.withLicense("CymChad/BaseRecyclerViewAdapterHelper", LicenseFactory.DEFAULT_LICENSE));
        list.add(LicenseFactory.fromRepo("sockeqwe/AdapterDelegates"));
        list.add(LicenseFactory.fromRepo("davideas/FlexibleAdapter"));
        list.add(LicenseFactory.fromRepo("mikepenz/FastAdapter"));
        list.add(LicenseFactory.fromRepoMd("luizgrp/SectionedRecyclerViewAdapter"));
        list.add(LicenseFactory.fromRepo("cymcsg/UltimateRecyclerView"));
        list.add(LicenseFactory.withLicense("XRecyclerView/XRecyclerView", LicenseFactory.DEFAULT_LICENSE));
        list.add(LicenseFactory.fromRepoMd("ShamylZakariya/StickyHeaders"));
        list.add(LicenseFactory.fromRepo("carlonzo/StikkyHeader"));
        list.add(LicenseFactory.fromRepo("bgogetap/StickyHeaders"));
        list.add(LicenseFactory.fromRepo("TellH/RecyclerStickyHeaderView"));
        list.add(LicenseFactory.fromRepoMd("basecamp/trix"));
        list.add(LicenseFactory.fromRepoMd("jaredreich/pell"));
        list.add(LicenseFactory.fromRepoMd("summernote/summernote"));
        list.add(LicenseFactory.fromRepoFile("facebook/draft-js", "master/LICENSE", ""));
        list.add(LicenseFactory.fromRepoMd("facebook/react"));
        list.add(LicenseFactory.fromRepoMd("jpuri/react-draft-wysiwyg"));
        list.add(LicenseFactory.fromRepoMd("scrumpy/tiptap"));
        list.add(LicenseFactory.fromRepoMd("Alex-D/Trumbowyg"));
        // This is the last entry; a new credit added after it still lands in the adapter, since
        // the adapter is built only once all add calls have run.
        list.add(LicenseFactory.fromRepoFile("DanielMartinus/Konfetti", "master/LICENSE", ""));




        // The adapter is created only after the list is complete and is given that same list
        // object; nothing here changes the list afterwards or notifies the adapter.
        LicenseListAdapter licenseAdapter = new LicenseListAdapter(list);
        // The cast assumes the view with id recyclerView in license_activity is a RecyclerView,
        // otherwise a ClassCastException is thrown here; a missing id yields null and fails at the
        // next call.
        RecyclerView r = (RecyclerView) findViewById(R.id.recyclerView);

        // A vertical, non-reversed layout places the entries top to bottom in list order; the
        // wrapper class is used in place of the plain LinearLayoutManager with the same arguments.
        r.setLayoutManager(new LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is attached after the layout manager, so the RecyclerView can place items as
        // soon as it has data to show.
        r.setAdapter(licenseAdapter);
    }


}
