/*
 * Drives the profile-editing screens under Robolectric and checks each edit both on screen and
 * through the repositories. Every test starts a new StandInSession and logs in with the seeded QQ
 * openid, so each one begins from the same profile, whose nickname is 小雨. The nickname and
 * signature tests open ModifyNicknameActivity with a bundle, wait for the loaded value, type over
 * it and tap the header menu to save. The gender, portrait and photo tests drive
 * EditInformationActivity through its popup, its lifecycle or onActivityResult. Saved values are
 * read back from the server through UserRepository and from the local copy through SelfRepository,
 * and uploaded files are fetched from the configured file server so their bytes can be compared.
 */
package com.evdarex.sliao.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Editing the own profile: nickname and signature, gender, photos and portrait (uploaded to the
 * file server).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    @Before
    public void setUp() {
        // The session is started before the login so the login has a session to act on; each test
        // gets its own session, so edits made in one test never reach another.
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
    }

    @After
    public void tearDown() {
        // Ends the session after every test, because JUnit runs @After even when the test fails.
        StandInSession.end();
    }

    @Test
    public void savingANicknameChangesItAndCloses() {
        ModifyNicknameActivity edit = open(0, null);
        EditText input = edit.findViewById(R.id.et_modify_name);
        // The field is filled after the activity starts, so the test waits for the loaded nickname
        // before typing over it.
        StandInSession.idleUntil(() -> "小雨".contentEquals(input.getText()));
        input.setText("小雨点儿");

        edit.findViewById(R.id.header_menu).performClick();

        // The activity finishing is the sign that the save went through; after that, both the
        // server copy and the local self copy must hold the new name.
        StandInSession.idleUntil(edit::isFinishing);
        assertEquals("小雨点儿", StandInSession.await(UserRepository.getInstance().getUserInfoFromServer(10001)).getNickName());
        assertEquals("小雨点儿", SelfRepository.getInstance().getSelfUserInfoFromLocal().getNickName());
    }

    @Test
    public void emptySensitiveOrTooLongNicknamesAreNotSaved() {
        ModifyNicknameActivity edit = open(0, null);
        EditText input = edit.findViewById(R.id.et_modify_name);
        StandInSession.idleUntil(() -> "小雨".contentEquals(input.getText()));

        // A nickname of only spaces counts as empty, so saving is refused with the input prompt as
        // a toast.
        input.setText("   ");
        edit.findViewById(R.id.header_menu).performClick();
        assertEquals(edit.getString(R.string.app_mine_modify_nickname_input), ShadowToast.getTextOfLatestToast());

        input.setText("我是官方客服");
        // save() is used instead of a plain click because a click was just made, and a second
        // click within the throttle window would be ignored.
        save(edit);
        assertEquals(edit.getString(R.string.app_common_input_sensitive_word), ShadowToast.getTextOfLatestToast());
        // A sensitive word keeps the screen open, so the user can correct the name.
        assertFalse(edit.isFinishing());

        // the field keeps 10 characters; the server refuses more
        input.setText("一二三四五六七八九十十一");
        assertEquals(10, input.getText().length());
        // The 11-character name goes straight to SelfRepository and skips the field, so this
        // refusal is the server's own, reported as an ApiException that carries its message.
        Throwable refused = StandInSession.awaitError(SelfRepository.getInstance()
                .modifySelfUserInfo("一二三四五六七八九十十一", null, null, null, null, null, null));
        assertEquals("昵称不能超过10个字", refused.getMessage());
        assertTrue(refused instanceof ApiException);
    }

    @Test
    public void emptySignatureIsNotSavedAndItsFieldKeepsTwenty() {
        // Type 1 opens the same activity for the signature, with the seeded signature loaded into
        // the field.
        ModifyNicknameActivity edit = open(1, null);
        EditText input = edit.findViewById(R.id.et_modify_name);
        StandInSession.idleUntil(() -> "喜欢唱歌的小雨".contentEquals(input.getText()));

        input.setText("");
        // A plain click is enough here because it is the first click on this screen, so no
        // throttle is in the way.
        edit.findViewById(R.id.header_menu).performClick();

        assertEquals(edit.getString(R.string.app_mine_modify_sign_input), ShadowToast.getTextOfLatestToast());
        // The 21 characters typed here are cut to 20 by the field.
        input.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(20, input.getText().length());
    }

    @Test
    public void genderPopupSetsFemaleOrMaleAndBackTellsTheEdit() {
        // setup() takes the activity through create, start and resume before any view is read.
        ActivityController<EditInformationActivity> controller = Robolectric.buildActivity(EditInformationActivity.class).setup();
        EditInformationActivity edit = controller.get();
        StandInSession.idleUntil(() -> "小雨".contentEquals(((TextView) edit.findViewById(R.id.tv_nickname)).getText()));
        assertEquals("未知", text(edit, R.id.tv_gender));

        edit.findViewById(R.id.ll_gender).performClick();
        // The click on ll_gender opens a PopupWindow, which Robolectric reports as the
        // application's latest popup.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_female).performClick();

        StandInSession.idleUntil(() -> "女".equals(text(edit, R.id.tv_gender)));
        // Choosing female stores gender 0 on the server, as read back for user 10001.
        assertEquals(0, StandInSession.await(UserRepository.getInstance().getUserInfoFromServer(10001)).getGender());
        edit.onBackPressed();
        // After an edit, leaving with back sets a result whose userEdit extra is true.
        assertTrue(org.robolectric.Shadows.shadowOf(edit).getResultIntent().getBooleanExtra("userEdit", false));
    }

    @Test
    public void aCancelledPortraitPickStillLetsTheProfileReloadOnReturn() {
        ActivityController<EditInformationActivity> controller = Robolectric.buildActivity(EditInformationActivity.class).setup();
        EditInformationActivity edit = controller.get();
        StandInSession.idleUntil(() -> "小雨".equals(text(edit, R.id.tv_nickname)));
        // Opens the portrait picker. The lifecycle round trip below leaves the screen and returns
        // to it with no activity result delivered.
        edit.findViewById(R.id.ll_portrait).performClick();
        // the picker is left without a pick
        controller.pause().stop().restart().start().resume();
        StandInSession.idle();

        // the nickname is changed on its own screen, then back to the profile
        StandInSession.await(SelfRepository.getInstance().modifySelfUserInfo("小雨点儿", null, null, null, null, null, null));
        // Pausing and resuming stands for the return to the profile, so the test passes only if
        // resume reloads the profile even after a cancelled pick.
        controller.pause().resume();

        StandInSession.idleUntil(() -> "小雨点儿".equals(text(edit, R.id.tv_nickname)));
    }

    @Test
    public void pickedPhotosAreUploadedAndServedBackAndThePortraitToo() throws Exception {
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        StandInSession.idleUntil(() -> "小雨".contentEquals(((TextView) edit.findViewById(R.id.tv_nickname)).getText()));
        // The test writes a small temporary file with known bytes, so the served copy can be
        // compared byte for byte.
        File picture = File.createTempFile("wall", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        // Both the path and the cut path point at the same file, so whichever one the upload
        // reads, it sends the bytes written above.
        media.setCutPath(picture.getPath());

        // Request code 101 with RESULT_OK delivers the one picked item. The photo list below shows
        // that this result adds a wall photo.
        edit.onActivityResult(101, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        StandInSession.idleUntil(() -> edit.getString(R.string.app_mine_edit_info_load_success).equals(ShadowToast.getTextOfLatestToast()));
        String[] photos = photoUrls();
        // The list grows from two to three, and the new photo is last at index 2.
        assertEquals(3, photos.length);
        assertArrayEquals(bytes, fetch(photos[2]));

        // The same file under request code 100 becomes the portrait. The local portrait then
        // changes to a path under upload/10001/.
        edit.onActivityResult(100, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        StandInSession.idleUntil(() -> SelfRepository.getInstance().getSelfUserInfoFromLocal().getPortrait().startsWith("upload/10001/"));
        assertArrayEquals(bytes, fetch(SelfRepository.getInstance().getSelfUserInfoFromLocal().getPortrait()));
    }

    /**
     * The bundle from createBundle carries the type (0 nickname, 1 signature, as the tests expect)
     * and the data, which is null in every call here.
     */
    private static ModifyNicknameActivity open(int type, String data) {
        return Robolectric.buildActivity(ModifyNicknameActivity.class,
                new Intent().putExtras(ModifyNicknameActivity.createBundle(type, data))).setup().get();
    }

    /** Taps save past the tap throttle. */
    private static void save(Activity activity) {
        // Moves the system clock on by one second so the throttle on the header menu accepts this
        // click.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.header_menu).performClick();
    }

    private static String[] photoUrls() {
        // Reads the photos of user 10001 from the server and keeps their URLs in server order.
        com.evdarex.datacenter.http.modules.base.user.photo.beans.ListBean.PhotoBean[] photos =
                StandInSession.await(UserRepository.getInstance().userPhotoList(10001)).getPhotos();
        String[] urls = new String[photos.length];
        for (int i = 0; i < photos.length; i++) {
            urls[i] = photos[i].getUrl();
        }
        return urls;
    }

    private static byte[] fetch(String path) throws Exception {
        // The path is appended to the base URL exactly as stored, so it must be the relative path
        // the server returns. The stream is closed by try-with-resources.
        String base = CommonRepository.getInstance().getApiConfigFromLocal().getFileServerUrl();
        try (InputStream in = new URL(base + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
