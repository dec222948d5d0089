/*
 * Lets the signed-in user compose a feed post with a caption, an optional image or video, and a
 * rewarded flag, then saves it to Firestore. onCreate loads the user's profile and wires the
 * buttons. Picking media starts a Storage upload at once and keeps its reference and type in
 * fields. Tapping post builds a FeedPost and, when a file reference exists, looks up its download
 * URL. It then writes the same post to the main feed and to the user's own feed in one batch and
 * closes the activity. The starting like count is a random number whose range depends on the
 * rewarded checkbox.
 */
package xyz.talrolor.zingo.zingoapp.UploadFeature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.util.Random;

import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPost;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class UploadActivity extends OnlineOfflineActivity {


    /**
     * Shown when a pick's upload starts and dismissed when it completes; a touch outside the
     * dialog does not close it.
     */
    ProgressDialog progressBar;
    ImageView profile_iv;
    TextView profile_name_tv;
    EditText caption_et;

    Button add_photo_btn, add_video_btn, post_btn;
    CheckBox rewardedCheckBox;

    /**
     * Set to the image or video type when media is picked; while it is null the post stays a text
     * post.
     */
    String post_type;

    /**
     * Request codes that onActivityResult compares to tell an image pick (25) from a video pick
     * (30).
     */
    private static int IMAGE_PICK = 25;


    User currentUser;

    FirebaseFirestore db;
    String mCurrentUserId;

    private static int VIDEO_PICK = 30;

    /**
     * Inclusive bounds for the random starting like count of a rewarded post; the pair below is
     * for other posts.
     */
    public static int REWARDED_LIKE_NO_START = 250;
    public static int REWARDED_LIKE_END = 550;

    public static int NOT_REWARDED_LIKE_NO_START = 150;
    public static int NOT_REWARDED_LIKE_END = 300;


    /**
     * Storage location of the latest picked file. Each pick replaces it, so only the last picked
     * file is attached to the post.
     */
    StorageReference mediaRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        db = FirebaseFirestore.getInstance();
        // This uid names the user's document in getCurrentUser and the user's feed path in
        // setInHomeAndUserProfileDatabase.
        mCurrentUserId = FirebaseAuth.getInstance().getUid();
        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Please Wait, Uploading...");
        progressBar.setCanceledOnTouchOutside(false);

        // initUI runs first because the later calls use the views it looks up.
        initUI();
        getCurrentUser();
        setAddPhotoAndVideoBtn();
        setPostBtn();
    }

    private void setPostBtn() {
        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post needs the user's profile; until it has come the tap does nothing.
                if (currentUser == null) { return; }
                //disable post btn to avoid multiple posts
                post_btn.setEnabled(false);
                // The post starts as a text post and is switched to image or video only if the
                // download URL resolves and a media type was picked.
                FeedPost feedPost = new FeedPost();
                //The user who is posting
                feedPost.setUser_id(currentUser.getId());
                feedPost.setCurrentUser(currentUser);
                feedPost.setTime_posted(Timestamp.now());
                // A random string serves as the feed id, and the same id names the document in
                // both collections.
                feedPost.setFeed_id(SaltString.getSaltString());
                feedPost.setType(FeedPost.TEXT_TYPE);
                // For example, a checked box gives a like count from 250 to 550, and an unchecked
                // one from 150 to 300.
                if (rewardedCheckBox.isChecked()) {
                    feedPost.setRewarded(true);
                    feedPost.setNo_of_feed_likes(generateRandomNumber(REWARDED_LIKE_NO_START, REWARDED_LIKE_END));
                } else {
                    feedPost.setRewarded(false);
                    feedPost.setNo_of_feed_likes(generateRandomNumber(NOT_REWARDED_LIKE_NO_START, NOT_REWARDED_LIKE_END));
                }
                //set caption if caption is not null
                if (caption_et.getText() != null) {
                    feedPost.setCaption(caption_et.getText().toString());
                }
                // The post is written whichever way the URL lookup ends; on failure or a null URI
                // it is saved as a text post with the caption.
                if (mediaRef != null) {
                    mediaRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            if (uri != null) {
                                String postUrl = uri.toString();
                                if (post_type != null) {
                                    if (post_type.equals(FeedPost.IMAGE_TYPE)) {
                                        //set the image
                                        feedPost.setType(post_type);
                                        feedPost.setImage_url(postUrl);
                                    } else {
                                        //set the video
                                        feedPost.setType(post_type);
                                        feedPost.setVideo_url(postUrl);
                                    }
                                    //batch write to home and user_feeds collection in firestore
                                    setInHomeAndUserProfileDatabase(feedPost);
                                } else {
                                    //batch write to home and user_feeds collection in firestore
                                    setInHomeAndUserProfileDatabase(feedPost);
                                }

                            } else {
                                //batch write to home and user_feeds collection in firestore
                                setInHomeAndUserProfileDatabase(feedPost);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //batch write to home and user_feeds collection in firestore
                            setInHomeAndUserProfileDatabase(feedPost);
                        }
                    });
                } else {
                    //batch write to home and user_feeds collection in firestore
                    setInHomeAndUserProfileDatabase(feedPost);
                }
            }
        });

    }

    /**
     * nextInt(end - start + 1) returns 0 to end - start, so adding start gives an inclusive range.
     * For example, (150, 300) calls nextInt(151), which gives 0 to 150, and the result is 150 to
     * 300.
     */
    private long generateRandomNumber(int start, int end) {
        Random random = new Random();
        return random.nextInt(end - start + 1) + start;
    }

    /**
     * set the post in the collections main_feed, current user_feed for the homepage
     */
    private void setInHomeAndUserProfileDatabase(FeedPost feedPost) {
        // The batch commits both documents together, so one feed never gets the post without the
        // other.
        WriteBatch batch = db.batch();
        //set in home feed
        DocumentReference homeRef = db.collection("Main_Feed").document(feedPost.getFeed_id());
        batch.set(homeRef, feedPost);
        //set in current user feed
        DocumentReference userRef = db.collection("User_Feeds").document(mCurrentUserId).collection("Feed_Posts").document(feedPost.getFeed_id());
        batch.set(userRef, feedPost);

        // The complete listener runs on success and on failure, so the button is re-enabled and
        // the activity closes either way.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                post_btn.setEnabled(true);
                finish();
            }
        });
    }

    /**
     * sets the add photo and add video buttons to enable them to select an image or video to post
     */
    private void setAddPhotoAndVideoBtn() {

        add_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //image type only
                Intent intent = new Intent();
                // ACTION_GET_CONTENT with a MIME filter lets the user pick any image through a
                // chooser; the result returns with code IMAGE_PICK.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Media"), IMAGE_PICK);
            }
        });

        add_video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //video type only
                Intent intent = new Intent();
                // Same as the photo picker but limited to videos, and the result returns with
                // VIDEO_PICK.
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Media"), VIDEO_PICK);

            }
        });
    }

    /**
     * Looks up every view that the button setup and the profile header use.
     */
    private void initUI() {
        profile_iv = findViewById(R.id.profile_image_iv);
        profile_name_tv = findViewById(R.id.profile_name_tv);
        caption_et = findViewById(R.id.caption_tv);

        add_photo_btn = findViewById(R.id.add_photo_btn);
        add_video_btn = findViewById(R.id.add_video_btn);
        post_btn = findViewById(R.id.post_btn);

        rewardedCheckBox = findViewById(R.id.checkBox);

    }

    /**
     * Get the current user and show their profile image and name
     */
    private void getCurrentUser() {
        // The read is asynchronous; until it completes, currentUser stays null and taps on post
        // are ignored.
        db.collection("Users").document(mCurrentUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists() && task.getResult() != null) {
                        // When the document exists it is mapped to User, and the header then shows
                        // the thumbnail through Picasso and the name if either is present.
                        currentUser = task.getResult().toObject(User.class);
                        if (currentUser != null) {
                            if (currentUser.getThumb_image() != null) {
                                Picasso.get().load(currentUser.getThumb_image()).into(profile_iv);
                            }
                            if (currentUser.getName() != null) {
                                profile_name_tv.setText(currentUser.getName());
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so mediaRef and post_type keep any earlier pick.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_PICK) {

                Uri filePath = data.getData();
                String current_user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();

                //show progress bar
                progressBar.show();
                // Each pick uploads to /images/<uid>/<random string>, so repeated picks never
                // overwrite the same object.
                mediaRef = storageRef.child("/images/" + current_user_uid + "/" + SaltString.getSaltString());
                // Recorded here so that the post step knows whether to fill the image or the video
                // URL.
                post_type = FeedPost.IMAGE_TYPE;
                uploadData(filePath);
            }

            if (requestCode == VIDEO_PICK) {
                Uri filePath = data.getData();
                String current_user_uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                //show progress bar
                progressBar.show();
                // Videos go under /videos/<uid>/<random string>, with the same layout as images.
                mediaRef = storageRef.child("/videos/" + current_user_uid + "/" + SaltString.getSaltString());
                post_type = FeedPost.VIDEO_TYPE;
                uploadData(filePath);
            }
        }
    }

    /**
     * The progress dialog is shown before this call and is dismissed when the upload completes,
     * whether it succeeds or fails; the toast appears only on success.
     */
    private void uploadData(Uri filePath) {
        if (filePath != null) {
            mediaRef.putFile(filePath).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "Upload Complete", Toast.LENGTH_SHORT).show();
                    }
                    progressBar.dismiss();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                    updateProgress(taskSnapshot);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Nothing to upload", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateProgress(UploadTask.TaskSnapshot taskSnapshot) {
        // Percent of bytes sent; for example, 512 of 2048 bytes gives 25.0, which is cast to 25.
        double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot
                .getTotalByteCount());
        progressBar.setProgress((int) progress);
    }
}
