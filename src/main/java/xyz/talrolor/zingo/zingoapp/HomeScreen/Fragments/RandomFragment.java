/*
 * Runs the home tab: a live camera preview, the user's name, country, photo and gem balance, and
 * taps that open the chat, broadcast, grid and purchase screens. onCreateView finds the views,
 * sets the click handlers and attaches two Firestore listeners on the user's document. When
 * nothing is cached yet, it also fills in the country from the SIM and the language from the
 * device locale. onResume starts the front camera or asks for camera permission, the switch button
 * alternates lenses through the static lensToggleCount, and onPause unbinds CameraX. The gender
 * filter lives in a shared preference and is forced back to Both whenever the gem balance drops
 * below the stored gems_gender threshold.
 */
package xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.cloud.translate.Detection;
import com.google.cloud.translate.Language;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.neovisionaries.i18n.CountryCode;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.LocationPrefDialogFeature.LocationPref;
import xyz.talrolor.zingo.zingoapp.LocationPrefDialogFeature.LocationPrefAdapter;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.Register2Activity;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.RandomBroadcastFeature.RandomBroadcastActivity;
import xyz.talrolor.zingo.zingoapp.RandomVideoChatFeature.SwipeVideoChatActivity;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationPref;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.UserGridFeature.UserGridActivity;

public class RandomFragment extends Fragment {

    private static final String LOG_TAG = "DiscoverFragment";

    static final String TAG = "CamTest";
    private GestureDetector gestureDetector;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only restarts the
     * camera for this value.
     */
    static final int MY_PERMISSION_ID_FOR_RANDOM_FRAGMENT = 1298;
    private static final String[] REQUESTED_PERMISSIONS_FOR_RANDOM_FRAGMENT = {
            Manifest.permission.CAMERA
    };
    /**
     * Static, so one counter is shared by every instance of this fragment. Even values select the
     * front lens and odd values the back lens, and startCamera adds one after each bind. onStart
     * and onResume reset it to 0, so the screen always comes back on the front camera.
     */
    public static int lensToggleCount = 0;
    TextView my_gems_count_tv;
    ConstraintLayout parent_cl, gems_rl, gender_btn;
    CircleImageView circleImageView;
    SharedPreferences sharedPreferences;
    ImageView switch_cam_iv;

    TextureView textureView;
    private Camera mCamera;
    private static final int MSG_CAMERA_OPENED = 1;
    private static final int MSG_SURFACE_READY = 2;


    ImageView gender_selector_iv;
    TextView gender_name_tv;
    TextView name_tv, country_tv;
    TextView match_tv;
    ImageView location_btn;

    ImageView princess_iv;

    RecyclerView locationPrefRecyclerView;
    LocationPrefAdapter locationPrefAdapter;

    String mCurrentUserId;

    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    FirebaseFirestore db;
    // The listeners on the user's own document; they end with this tab's view.
    ListenerRegistration gemsRegistration, userDataRegistration;

    String name, country;
    String thumb_image;

    RadioGroup radioGenderGroup;
    SharedPrefUtil genderSharedPrefUtil;
    SharedPrefUtil countrySharedPrefUtil;

    /**
     * Latest gem balance from the user document. It stays null until the first snapshot arrives,
     * and checkIfEnoughGems lets any choice through while it is null.
     */
    Long currentUserGemsGlobal;

    RtcEngine mRtcEngine;

    TranslationService translationService;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned root to the
        // container.
        View root = inflater.inflate(R.layout.fragment_random, container, false);

        countrySharedPrefUtil = new SharedPrefUtil("country",getContext());
        genderSharedPrefUtil = new SharedPrefUtil("gender",getContext());

        textureView = root.findViewById(R.id.textureView);
        my_gems_count_tv = root.findViewById(R.id.my_gems_count);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        // Requires a signed-in user; every Firestore path below is keyed by this uid.
        mCurrentUserId = firebaseUser.getUid();

        db=FirebaseFirestore.getInstance();

        name_tv = root.findViewById(R.id.my_name_tv);
        country_tv = root.findViewById(R.id.my_place_tv);

        match_tv = root.findViewById(R.id.match_tv);

        switch_cam_iv=root.findViewById(R.id.switch_cam_iv);
        parent_cl = root.findViewById(R.id.rl_parent);
        gems_rl = root.findViewById(R.id.gems_rl);
        gender_btn = root.findViewById(R.id.gender_btn);
        gender_selector_iv = root.findViewById(R.id.gender_image_iv);
        gender_name_tv = root.findViewById(R.id.gender_name_tv);

        location_btn = root.findViewById(R.id.location_btn);

        circleImageView = root.findViewById(R.id.myPic_view);

        princess_iv = root.findViewById(R.id.princess_iv);

        translationService = new TranslationService(new Translate() {
            @Override
            public Translation translate(String text, TranslateOption... options) {
                return null;
            }

            @Override
            public List<Translation> translate(List<String> texts, TranslateOption... options) {
                return null;
            }

            @Override
            public Detection detect(String text) {
                return null;
            }

            @Override
            public List<Detection> detect(List<String> texts) {
                return null;
            }

            @Override
            public List<Detection> detect(String... texts) {
                return null;
            }

            @Override
            public List<Language> listSupportedLanguages(LanguageListOption... options) {
                return null;
            }

            @Override
            public TranslateOptions getOptions() {
                return null;
            }
        });

        Log.d(LOG_TAG,"xyz onCreateView");

        // Starts the endless fade in and fade out of the match prompt as soon as the view exists.
        makeMeBlink(match_tv,1000,20);

        // Attaches the listener stored in gemsRegistration and later removed in onDestroyView.
        setMyGemsCount();

        switchCamOnClickListener();

        genderBtnOnClickListener();
        gemsRlOnClickListener();
        entireRelativeLayoutOnClickListener();
        circleImageViewOnClickListener();

        // Second listener on the same user document, kept apart from the gems one. This one only
        // fills in the header's text and photo.
        setDataForCurrentUser();

        setLocationPrefDialogBoxStuff();

        // Shows the gender filter saved from earlier, before the first snapshot can overwrite it.
        getGenderSelectedAndSetIt();

        setPrincessListener();

        // The SIM lookup runs only when no country is cached and a SIM is not reported absent. A
        // successful write caches the country, so this runs once per install unless the write
        // fails.
        if (countryExists() == false) {
            if (isSimSupport(getContext())) {
                getUserCountry(getContext());
            }
        }

        String chosenLanguageCode = translationService.getChosenLanguageCode(root);

        Log.d("Yeehaw","Random Fragment");

        // A null code means no language has been chosen yet, so the device locale is tried as the
        // default.
        if (chosenLanguageCode == null) {

            Log.d("Yeehaw","Language does not exist");

            getUserLanguage(root);

        }


        return root;

    }

    /**
     * The crown icon opens the user grid screen.
     */
    private void setPrincessListener() {
        princess_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), UserGridActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getGenderSelectedAndSetIt() {
        // Reads the saved filter and redraws the button to match. setGenderBtn calls equals on it,
        // so the preference helper must return a non-null string here.
        String gender = genderSharedPrefUtil.getStringFromCustomPreference("gender_selected");
        setGenderBtn(gender);
        Log.d("sharedPrefblah",gender);
    }

    /**
     * Only the exact strings "Male" and "Female" get their own label and icon. Anything else,
     * including "Both" or a differently cased value, is drawn as Both.
     */
    private void setGenderBtn(String gender) {
        if (gender.equals("Male")) {
            gender_name_tv.setText("Male");
            Picasso.get().load(R.drawable.boy).into(gender_selector_iv);
        }
        else if (gender.equals("Female")) {
            gender_name_tv.setText("Female");
            Picasso.get().load(R.drawable.girl).into(gender_selector_iv);
        }
        else {
            gender_name_tv.setText("Both");
            Picasso.get().load(R.drawable.both).into(gender_selector_iv);
        }
    }

    /**
     * Any SIM state other than ABSENT counts as support, including unknown, locked or not-ready
     * states.
     */
    public static boolean isSimSupport(Context context)
    {
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        int simState = telephonyManager.getSimState();

        if (simState != TelephonyManager.SIM_STATE_ABSENT)
            return true;
        else
            return  false;
    }

    /**
     * Fires on every change to the user's document. Each event checks that registration is
     * complete, refreshes the balance and enforces the gem threshold on the gender filter.
     */
    private void setMyGemsCount() {
        gemsRegistration = db.collection("Users").document(mCurrentUserId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot != null) {
                    Long gems = documentSnapshot.getLong("gems");
                    String gender = documentSnapshot.getString("gender");
                    Long age = documentSnapshot.getLong("age");

                    // A profile without gender, or without a numeric age, is treated as unfinished
                    // registration and sends the user to the second sign-up screen. Because this
                    // runs on every snapshot, it repeats until both fields are saved.
                    if (gender == null || gender.isEmpty() || age == null) {
                        sendToRegister2Activity();
                    }


                    // A missing gems field counts as zero, and the filter is reset to Both, since
                    // Male or Female need gems.
                    if (gems == null) {
                        my_gems_count_tv.setText("0");
                        currentUserGemsGlobal = 0L;
                        putInGenderSharedPreference("Both");
                    }
                    else {
                        my_gems_count_tv.setText("" + gems);
                        currentUserGemsGlobal = gems;
                        SharedPrefUtil gemsSharedPrefUtil = new SharedPrefUtil("gems_static",getContext());
                        Long gemsGenderValue = gemsSharedPrefUtil.getLongFromCustomPreference("gems_gender");
                        // Example: with a balance of 5 and a gems_gender threshold of 10, the
                        // saved filter drops to Both and the button redraws. With a balance of 10
                        // or more, the user's choice is kept.
                        if (gems < gemsGenderValue) {
                            putInGenderSharedPreference("Both");
                        }
                    }

                }
            }
        });
    }

    private void sendToRegister2Activity() {
        Intent intent = new Intent(getContext(), Register2Activity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG,"xyz onStart");
        // Reset here and again in onResume, so a restart never resumes on the back lens.
        lensToggleCount=0;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG,"xyz onPause");
        // Releases the camera while the tab is not in the foreground; onResume binds it again.
        CameraX.unbindAll();
        Log.d(LOG_TAG,"Called CameraX.unbindall");
    }

    private void switchCamOnClickListener() {
        switch_cam_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the parity of the counter. After onResume has bound the front lens the
                // count is 1, so the first tap gives 1 (back) and the next gives 0 (front).
                startCamera(lensToggleCount%2);
            }
        });
    }

    /**
     * The parameter shadows the static field of the same name. Only its value picks the lens: 0
     * means front and any other value means back.
     */
    private void startCamera(int lensToggleCount) {

        Log.d(LOG_TAG,"Called startCamera");

        CameraX.LensFacing lens;

        if (lensToggleCount == 0) {
            lens = CameraX.LensFacing.FRONT;
        }
        else {
            lens = CameraX.LensFacing.BACK;
        }

        // Drops any earlier preview and capture use cases, so only one lens is ever bound.
        CameraX.unbindAll();

        // Both the aspect ratio and the target resolution come from the TextureView's current
        // size. The view therefore needs to be laid out before this runs, which holds in onResume
        // and on a tap.
        Rational aspectRatio = new Rational(textureView.getWidth(), textureView.getHeight());
        Size screen = new Size(textureView.getWidth(), textureView.getHeight());

        PreviewConfig config = new PreviewConfig.Builder().setTargetAspectRatio(aspectRatio).setTargetResolution(screen).setLensFacing(lens).build();
        Preview preview = new Preview(config);


        preview.setOnPreviewOutputUpdateListener(new Preview.OnPreviewOutputUpdateListener() {
            @Override
            public void onUpdated(Preview.PreviewOutput output) {
                // re-attach the texture view before handing it the new surface texture
                ViewGroup parent = (ViewGroup) textureView.getParent();
                parent.removeView(textureView);
                // Index 0 puts the preview back behind its siblings, so the overlays drawn on top
                // of the camera stay visible.
                parent.addView(textureView, 0);

                textureView.setSurfaceTexture(output.getSurfaceTexture());
                // Reapplies the rotation matrix each time the preview hands over a new surface
                // texture.
                updateTransform();
            }
        });

        ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig.Builder().setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY).setTargetRotation(getActivity().getWindowManager().getDefaultDisplay().getRotation()).setLensFacing(lens).build();
        ImageCapture imgCap = new ImageCapture(imageCaptureConfig);

        // Binds preview and still capture to this fragment's lifecycle, so CameraX also stops them
        // when the fragment is destroyed.
        CameraX.bindToLifecycle(this, preview, imgCap);

        // Increments the static field, not the parameter, so the next switch tap picks the other
        // lens.
        RandomFragment.lensToggleCount++;

    }

    private void updateTransform() {
        Matrix mat = new Matrix();
        float w = textureView.getMeasuredWidth();
        float h = textureView.getMeasuredHeight();

        // Rotation is applied about the centre of the measured view, so the image turns in place
        // rather than swinging around the top-left corner.
        float cX = w / 2f;
        float cY = h / 2f;

        int rotationDgr;
        // The view's rotation is cast to int and matched against the Surface rotation constants. A
        // value that matches none of them returns early and leaves the current transform in place.
        int rotation = (int) textureView.getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                rotationDgr = 0;
                break;
            case Surface.ROTATION_90:
                rotationDgr = 90;
                break;
            case Surface.ROTATION_180:
                rotationDgr = 180;
                break;
            case Surface.ROTATION_270:
                rotationDgr = 270;
                break;
            default:
                return;
        }
        mat.postRotate(rotationDgr, cX, cY);
        textureView.setTransform(mat);
    }

    private void setLocationPrefDialogBoxStuff() {
        location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap builds a new dialog. The shared recycler field is pointed at that
                // dialog's list before the Firestore query fills it.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_location_pref);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                locationPrefRecyclerView = dialog.findViewById(R.id.location_pref_recycler_view);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                locationPrefRecyclerView.setLayoutManager(layoutManager);

                // Loads the list after show() so the recycler view belongs to the visible dialog
                // when the adapter is set.
                getLocationPrefsfromDatabase();

                View ok_textView = dialog.findViewById(R.id.ok_btn);

                ok_textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });


            }
        });
    }

    private void getLocationPrefsfromDatabase() {
        EventListener<QuerySnapshot> eventListener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                if (e != null) {
                    Log.d("ChatActivity", "10");
                    return;
                }
                List<LocationPref> locationPrefList = new ArrayList<>();
                for (QueryDocumentSnapshot doc : documentSnapshots) {
                    Log.d("MessageFragment", "100");
                    // Only each document's name field is used; the other three LocationPref fields
                    // are left null.
                    LocationPref newLocationPref = new LocationPref(doc.getString("name"), null,null,null);
                    locationPrefList.add(newLocationPref);
                }
                // A new adapter for each snapshot replaces the old one on whatever recycler view
                // the field currently holds.
                locationPrefAdapter = new LocationPrefAdapter(locationPrefList);
                locationPrefRecyclerView.setAdapter(locationPrefAdapter);
                locationPrefAdapter.notifyDataSetChanged();
                Log.d("MessageFragment", "1000");

            }
        };
        db.collection("Location_Prefs").addSnapshotListener(eventListener);
    }

    private void setDataForCurrentUser() {

        userDataRegistration = db.collection("Users").document(mCurrentUserId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // Fields are only written when present, so a field missing from a later snapshot
                // leaves the text already on screen.
                if (documentSnapshot == null) {
                    return;
                }
                if (documentSnapshot != null && documentSnapshot.get("name") != null) {
                    name = documentSnapshot.get("name").toString();
                    name_tv.setText(name);
                }
                if (documentSnapshot.get("country") != null) {
                    country = documentSnapshot.get("country").toString();
                    country_tv.setText(country);
                }
                if (documentSnapshot.get("thumb_image") != null) {
                    thumb_image = documentSnapshot.get("thumb_image").toString();

                    // The avatar drawable shows while the thumbnail downloads.
                    Picasso.get().load(thumb_image).placeholder(R.drawable.avatar).into(circleImageView);

                }
            }
        });

    }

    private void circleImageViewOnClickListener() {
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomBroadcastActivity();
            }
        });
    }

    private void randomBroadcastActivity() {

        Intent intent = new Intent(getContext(), RandomBroadcastActivity.class);
        startActivity(intent);

    }


    private void entireRelativeLayoutOnClickListener() {
        parent_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the background that no child handles opens the swipe video
                // chat screen.
                Intent intent = new Intent(getContext(), SwipeVideoChatActivity.class);
                startActivity(intent);
            }
        });
    }

    private void gemsRlOnClickListener() {
        gems_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (getContext(), PurchaseGemsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void genderBtnOnClickListener() {
        gender_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // custom dialog
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_gender);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();


                TextView ok_btn = dialog.findViewById(R.id.ok_btn);

                // Kept in a field because the OK handler below reads the checked button from it.
                radioGenderGroup = dialog.findViewById(R.id.radioGender); // initiate the radio group
                RadioButton radioBothButton = dialog.findViewById(R.id.radioBoth);
                RadioButton radioMaleButton = dialog.findViewById(R.id.radioMale);
                RadioButton radioFemaleButton = dialog.findViewById(R.id.radioFemale);

                TextView no_of_gems_gender_tv = dialog.findViewById(R.id.no_of_gems_gender_dialog);
                TextView no_of_gems_gender_tv_2 = dialog.findViewById(R.id.no_of_gems_gender_dialog_2);

                SharedPrefUtil gemsSharedPrefUtil = new SharedPrefUtil("gems_static",getContext());
                // Threshold for a Male or Female filter. Both text views show it with a trailing
                // slash.
                final Long gemsNeeded = gemsSharedPrefUtil.getLongFromCustomPreference("gems_gender");

                no_of_gems_gender_tv.setText(gemsNeeded + " /");
                no_of_gems_gender_tv_2.setText(gemsNeeded + " /");


                String gender = genderSharedPrefUtil.getStringFromCustomPreference("gender_selected");
                // Preselects the radio button for the saved filter; any value other than Male or
                // Female checks Both.
                if (gender.equals("Male")) {
                    radioMaleButton.setChecked(true);
                }
                else if (gender.equals("Female")) {
                    radioFemaleButton.setChecked(true);
                }
                else {
                    radioBothButton.setChecked(true);
                }

                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //get the selected radio button from radioGroup
                        int selectedId = radioGenderGroup.getCheckedRadioButtonId();
                        // find the radiobutton by returned id
                        RadioButton radioButton = dialog.findViewById(selectedId);

                        // The button's label text becomes the stored filter value. It must read
                        // exactly Male or Female to match setGenderBtn and the preselection above.
                        String gender_selected = radioButton.getText().toString();
                        if (checkIfEnoughGems(gender_selected, gemsNeeded))  {
                            putInGenderSharedPreference(gender_selected);
                            dialog.cancel();
                        }
                        else {
                            // The dialog closes either way. Without enough gems the choice is
                            // dropped and the purchase prompt appears instead.
                            dialog.cancel();
                            showDialogForPurchase();

                        }
                    }
                });


            }
        });
    }

    private void showDialogForPurchase() {
        // Reads the threshold again from the same preference the gender dialog used, so the
        // message quotes the same number.
        SharedPrefUtil gemsSharedPrefUtil = new SharedPrefUtil("gems_static",getContext());
        Long gemsGenderValue = gemsSharedPrefUtil.getLongFromCustomPreference("gems_gender");

        new AlertDialog.Builder(getActivity())
                .setMessage("You don't have enough gems. You need " + gemsGenderValue + " gems to continue matching with selected gender")
                .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(getContext(), PurchaseGemsActivity.class);
                        // Purchase opens the gem store; the Cancel button, which has no listener,
                        // only dismisses the prompt.
                        getContext().startActivity(intent);
                    }

                })
                .setNegativeButton("Cancel", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Only Male and Female cost gems; any other label passes. Example: a balance of 3 against a
     * need of 10 returns false, and a balance of 10 returns true. If either value is null, the
     * choice is allowed.
     */
    private Boolean checkIfEnoughGems(String gender, Long gemsNeeded) {

        if (gender.equalsIgnoreCase("Male") || gender.equalsIgnoreCase("Female")) {

            if (currentUserGemsGlobal != null && gemsNeeded != null) {
                if (currentUserGemsGlobal >= gemsNeeded) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Saves the filter and redraws the button right away, so the screen always shows the stored
     * value.
     */
    private void putInGenderSharedPreference(String gender_selected) {
        genderSharedPrefUtil.addStringToCustomPreference("gender_selected", gender_selected);
        setGenderBtn(gender_selected);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG,"onResume");
        // Resetting before the call means resume always binds the front lens, which leaves the
        // count at 1.
        lensToggleCount=0;
        int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            startCamera(lensToggleCount);
        }
        if(cameraPermission != PackageManager.PERMISSION_GRANTED) {
            // The result comes back through onRequestPermissionsResult, which starts the camera if
            // permission was granted.
            requestPermissions(REQUESTED_PERMISSIONS_FOR_RANDOM_FRAGMENT, MY_PERMISSION_ID_FOR_RANDOM_FRAGMENT);
        }
    }

    /**
     * Prefers the SIM's two-letter ISO code and falls back to the network's code only on non-CDMA
     * phones. Both are lowercased with Locale.US. Any exception, or a code that is not two
     * letters, gives null.
     */
    public String getCountryUsingSim(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG,"Called onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gemsRegistration.remove();
        userDataRegistration.remove();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_ID_FOR_RANDOM_FRAGMENT) {
            // The permission is checked again rather than read from grantResults. The camera
            // starts with whatever value the static counter holds at that moment.
            if(ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
                startCamera(lensToggleCount);
            }
        }
    }

    public static View makeMeBlink(View view, int duration, int offset)
    {
        // Fades from invisible to opaque over duration milliseconds, then reverses, forever. With
        // duration 1000 and offset 20, each full blink takes about two seconds and starts after a
        // 20 ms delay.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration); //You can manage the time of the blink with this parameter
        anim.setStartOffset(offset);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
        return view;
    }

    public void getUserCountry(Context context) {
        String country = getCountryUsingSim(getContext());
        Log.d("COUNTRY","The country code found through SIM is " + country);
        // Maps the two-letter code to a country entry, ignoring case. For example, "de" resolves
        // to the entry whose display name is Germany. If no entry matches, nothing is saved and
        // the lookup is tried again on the next view.
        CountryCode countryCode = CountryCode.getByCodeIgnoreCase(country);
        if (countryCode == null) {
            return;
        }

        // The full country name, not the code, is what gets stored and later shown in the header.
        country = countryCode.getName();
        Log.d("COUNTRY","The country NAME found through SIM is" + country);
        putCountryInDatabase(country);

    }

    public void getUserLanguage(View view) {
        // This is the language code, for example "en". The display name is in the default
        // locale's own wording.
        String languageCode = Locale.getDefault().getLanguage();
        String name = Locale.getDefault().getDisplayLanguage();

        // The locale is saved only if its language code is one TranslationService supports.
        // Otherwise no language is stored, and the check in onCreateView runs again next time.
        if ((languageCode != null) && (name != null)) {
            if (Arrays.asList(TranslationService.langCodeArray).contains(languageCode)) {
                TranslationPref languagePref = new TranslationPref(name, languageCode);
                translationService.putLanguageInSharedPreferenceAndDatabase(view,languagePref);
                Log.d("Yeehaw",languagePref.toString());
            }
        }
    }

    private void putCountryInDatabase(String country) {
        Map<String, Object> userDetailsMap = new HashMap<>();
        userDetailsMap.put("country", country);

        // A merge write replaces only the country field and leaves the rest of the user document
        // intact. The header updates through the user-data listener.
        db.collection("Users").document(mCurrentUserId).set(userDetailsMap, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The country is cached only after the write succeeds, so a failed write leaves
                // countryExists false and the SIM lookup is retried.
                countrySharedPrefUtil.addStringToCustomPreference("country",country);
            }
        });

    }

    public boolean countryExists() {
        String country = countrySharedPrefUtil.getStringFromCustomPreference("country");
        Log.d("countryExists",country);
        // The string "default" is treated as no saved country; any other stored value counts as
        // present.
        if (country.equals("default")) {
            Log.d("countryExists","false");
            return false;
        }
        Log.d("countryExists","true");
        return true;
    }


}
