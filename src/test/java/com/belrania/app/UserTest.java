/*
 * Robolectric tests of user management: list order and group labels, what operators may not do,
 * adding, editing and deleting users with locations and pictures, and how changes to your own
 * account end the session. users() signs in, opens home grid position 3 and waits until the user
 * list has its adapter. stored() asks the server directly for what was saved. Test users are sent
 * to the server before signing in, and the picture helpers fake the camera, album and crop results
 * that the picture popup asks for.
 */
package com.belrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.app.activity.ConfigActivity;
import com.belrania.app.activity.UserActivity;
import com.belrania.app.activity.UserAddActivity;
import com.belrania.app.activity.UserEditActivity;
import com.belrania.app.domain.Location;
import com.belrania.app.domain.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UserTest extends AppTestBase {

	/**
	 * This is the MainActivity from the latest users() call, kept so tests can check whether the
	 * app signed out by finishing it.
	 */
	private MainActivity home;

	/**
	 * The grid's adapter is set only once the list has loaded. Without the wait, names() and
	 * grid() callers would read a null adapter.
	 */
	private UserActivity users(String name, String password) throws Exception {
		home = signIn(name, password);
		clickItem((GridView) home.findViewById(R.id.gv_main), 3);
		final UserActivity screen = (UserActivity) next(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(screen).getAdapter() != null;
			}
		});
		return screen;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gv_user);
	}

	/**
	 * Names come back in display order. The cast needs the adapter's getItem to return User
	 * objects.
	 */
	private static List<String> names(UserActivity screen) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid(screen).getAdapter().getCount(); i++) {
			names.add(((User) grid(screen).getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * This searches the server's full user list linearly and returns null when no user has the
	 * name, which deleteUsers uses to prove a removal.
	 */
	private User stored(String name) {
		for (User u : request(new User().getUserAll()).getUsers()) {
			if (u.getName().equals(name)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * The user goes straight to the server, bypassing the add screen. The null arguments leave
	 * those User fields unset.
	 */
	private void addUser(String id, String name, String password, String group) {
		request(new User(id, name, password, group, null, null).getUserAdd());
	}

	@Test
	public void listIsSortedByGroupThenPinyinWithLabels() throws Exception {
		// The expected order puts the admins user first, then operators with Latin "bob" before
		// 张三, then views. Position 3 (阿文, group views) must be labelled with the viewers string.
		addUser("u1", "张三", "1", "operators");
		addUser("u2", "bob", "1", "operators");
		addUser("u3", "阿文", "1", "views");
		UserActivity screen = users("admin", "admin");
		assertEquals(java.util.Arrays.asList("admin", "bob", "张三", "阿文"), names(screen));
		View cell = grid(screen).getAdapter().getView(3, null, grid(screen));
		assertEquals(screen.getString(R.string.viewers),
				((TextView) cell.findViewById(R.id.tv_usergroup)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_add).getVisibility());
	}

	@Test
	public void operatorsGetNoAddButtonAndNoDeviceMenu() throws Exception {
		addUser("u1", "op", "pw", "operators");
		UserActivity screen = users("op", "pw");
		// Operators get INVISIBLE, not GONE, so the toolbar layout keeps its space.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ib_add).getVisibility());
		click(screen, R.id.tool_menu);
		popup().findViewById(R.id.tv_device).performClick();
		assertEquals(screen.getString(R.string.operate), toast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void toolsMenuOpensTheOtherScreens() throws Exception {
		UserActivity screen = users("admin", "admin");
		click(screen, R.id.tool_menu);
		// The tv_user item is labelled SystemManagement. It must open ConfigActivity and finish
		// the user screen.
		TextView system = (TextView) popup().findViewById(R.id.tv_user);
		assertEquals(screen.getString(R.string.SystemManagement), system.getText().toString());
		system.performClick();
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void addUserWithGroupLocationsAndPicture() throws Exception {
		// chooseLocation(add, 1) and the later check for id hall rely on hall being at position 1
		// of the location dialog.
		request(new Location("hall", "Hall").getLocationAdd());
		UserActivity screen = users("admin", "admin");
		click(screen, R.id.ib_add);
		UserAddActivity add = (UserAddActivity) next(screen);
		type(add, R.id.et_user_name, "carol");
		click(add, R.id.tv_usergroup);
		// Group dialog position 2 is viewers, which is stored as "views", as checked below.
		clickItem((ListView) dialog().findViewById(R.id.dialog_listview), 2);
		assertEquals(add.getString(R.string.viewers), text(add, R.id.tv_usergroup));
		chooseLocation(add, 1);
		GridView scope = (GridView) add.findViewById(R.id.gv_location1);
		assertEquals(1, scope.getAdapter().getCount());
		// A long click on a scope cell must make its ib_location button visible.
		longClickItem(scope, 0);
		View cell = scope.getAdapter().getView(0, null, scope);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ib_location).getVisibility());
		// A photo is taken, then the popup is cancelled, then an album picture is cropped. The
		// save must still succeed after all three.
		takePhoto(add, R.id.ib_icon);
		click(add, R.id.ib_icon);
		popup().findViewById(R.id.textview_dialog_cancel).performClick();
		pickPicture(add, R.id.ib_icon);
		click(add, R.id.bu_ok);
		waitForToast(add.getString(R.string.Addsuccess));
		assertTrue(add.isFinishing());
		User carol = stored("carol");
		// No password was typed, so the new user gets 123456.
		assertEquals("123456", carol.getPassword());
		assertEquals("views", carol.getGroup());
		assertEquals("hall", carol.getLocations().get(0).getId());
		// The picture is stored as imageFilePath + user id + "_0.jpg".
		assertTrue(new File(Constant.imageFilePath + carol.getId() + "_0.jpg").exists());
		// The list reloads after coming back, so the test waits for carol instead of reading the
		// list at once.
		comeBack(screen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(screen).contains("carol");
			}
		});
	}

	/** Picks the location at position in the add-location dialog. */
	private static void chooseLocation(Activity a, int position) {
		// On the add and edit screens ib_add opens the location dialog; the list screen uses the
		// same id to add a user.
		click(a, R.id.ib_add);
		Dialog d = dialog();
		clickItem((ListView) d.findViewById(R.id.dialog_listview), position);
		d.findViewById(R.id.dialog_btn).performClick();
	}

	/** Answers the scan that Android asks of the media store for a camera intent's file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Each scan is answered with a file Uri for the given path under EXTRA_STREAM. The other
		 * provider methods return null or 0.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Chooses to take a photo as on a fresh install; the camera's folder must be there to write into. */
	static void takePhoto(Activity a, int button) {
		// The IMG folder is emptied and removed first, so the final check proves that the click
		// itself created the folder the camera writes into.
		File folder = new File(Constant.imageFilePath + "IMG");
		for (File f : folder.exists() ? folder.listFiles() : new File[0]) {
			f.delete();
		}
		folder.delete();
		// External storage is reported as mounted so the app offers the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under MediaStore.AUTHORITY routes the app's media store calls to
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(a, button);
		popup().findViewById(R.id.textview_dialog_take_picture).performClick();
		// The camera intent is taken off the queue, and its EXTRA_OUTPUT file's parent folder must
		// exist.
		Uri out = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(new File(out.getPath()).getParentFile().isDirectory());
	}

	/** Chooses a picture from the album and crops it, as the picture popup does. */
	static void pickPicture(Activity a, int button) {
		click(a, button);
		popup().findViewById(R.id.textview_dialog_album).performClick();
		// The album intent is answered with RESULT_OK and a content Uri. The app must then start
		// the crop action, whose result carries an 8 by 8 bitmap under "data".
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data",
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void addUserRefusals() throws Exception {
		addUser("u1", "dave", "1", "operators");
		UserActivity screen = users("admin", "admin");
		click(screen, R.id.ib_add);
		UserAddActivity add = (UserAddActivity) next(screen);
		// An empty name is refused with a toast before any request.
		click(add, R.id.bu_ok);
		assertEquals(add.getString(R.string.Usernamcannotbeempty), toast());
		// the scope list is still there after a refused OK
		chooseLocation(add, 0);
		assertEquals(1, ((GridView) add.findViewById(R.id.gv_location1)).getAdapter().getCount());
		type(add, R.id.et_user_name, "dave");
		click(add, R.id.bu_ok);
		// A duplicate name is refused by the server, so the toast is awaited and the screen stays
		// open.
		waitForToast(add.getString(R.string.Usernameexists));
		assertFalse(add.isFinishing());
		// iv_back leads home by starting MainActivity, while title_name finishes the add screen.
		click(add, R.id.iv_back);
		assertEquals(MainActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		click(add, R.id.title_name);
		assertTrue(add.isFinishing());
	}

	/**
	 * The named user's cell is clicked to open it for editing. If the name is missing, indexOf
	 * gives -1.
	 */
	private UserEditActivity edit(UserActivity screen, String name) throws Exception {
		clickItem(grid(screen), names(screen).indexOf(name));
		return (UserEditActivity) next(screen);
	}

	@Test
	public void editOtherUsersAndResetTheirPasswords() throws Exception {
		addUser("u1", "erin", "old", "views");
		addUser("u2", "boss", "pw", "admins");
		// boss is in admins but is not the admin account, so erin is someone else's account.
		UserActivity screen = users("boss", "pw");
		UserEditActivity edit = edit(screen, "erin");
		assertEquals(edit.getString(R.string.viewers), text(edit, R.id.tv_group));
		type(edit, R.id.et_name, "erin2");
		click(edit, R.id.tv_group);
		// Group dialog position 1 is operators, as checked after the save.
		clickItem((ListView) dialog().findViewById(R.id.dialog_listview), 1);
		// For another user, bu_pwd resets the password: its label changes to Initialpassword and
		// the saved password becomes 123456.
		click(edit, R.id.bu_pwd);
		assertEquals(edit.getString(R.string.Initialpassword), text(edit, R.id.bu_pwd));
		click(edit, R.id.bu_ok);
		waitForToast(edit.getString(R.string.Modifythesuccess));
		assertTrue(edit.isFinishing());
		// Editing someone else must not sign boss out.
		assertFalse(home.isFinishing());
		User erin = stored("erin2");
		assertEquals("operators", erin.getGroup());
		assertEquals("123456", erin.getPassword());
		// admin's password is changed on the server first, so the reset below has something to
		// undo.
		request(new User(stored("admin").getId(), "admin", "changed", "admins", null, null).getUserModify());
		UserEditActivity admin = edit(screen, "admin");
		click(admin, R.id.bu_pwd);
		// For the admin account the reset shows Initialpassword1 and restores "admin" rather than
		// 123456.
		assertEquals(admin.getString(R.string.Initialpassword1), text(admin, R.id.bu_pwd));
		click(admin, R.id.bu_ok);
		waitFor(finishing(admin));
		assertEquals("admin", stored("admin").getPassword());
	}

	@Test
	public void editedPictureSurvivesASecondOk() throws Exception {
		addUser("u1", "fay", "1", "operators");
		UserEditActivity edit = edit(users("admin", "admin"), "fay");
		// After a photo and an album pick, a second OK must not delete the picture saved by the
		// first.
		takePhoto(edit, R.id.iv_icon);
		pickPicture(edit, R.id.iv_icon);
		click(edit, R.id.bu_ok);
		waitForToast(edit.getString(R.string.Modifythesuccess));
		click(edit, R.id.bu_ok);
		assertTrue(new File(Constant.imageFilePath + "u1_0.jpg").exists());
	}

	@Test
	public void changingYourOwnPasswordSignsYouOut() throws Exception {
		addUser("u1", "gus", "old", "operators");
		UserEditActivity edit = edit(users("gus", "old"), "gus");
		// Your own name cannot be edited.
		assertFalse(edit.findViewById(R.id.et_name).isEnabled());
		click(edit, R.id.bu_pwd);
		// On your own account bu_pwd opens a dialog to type a new password instead of resetting
		// it.
		Dialog d = dialog();
		type(d.getWindow().getDecorView(), R.id.dialog_et, "new");
		d.findViewById(R.id.dialog_btn).performClick();
		click(edit, R.id.bu_ok);
		// Changing your own password shows amendedbytheadministrator and finishes home. After that
		// only the new password signs in.
		waitForToast(edit.getString(R.string.amendedbytheadministrator));
		assertTrue(home.isFinishing());
		assertEquals("new", stored("gus").getPassword());
		signIn(login, "gus", "old");
		waitForToast(login.getString(R.string.Passwordmistake));
		signIn(login, "gus", "new");
		assertEquals(MainActivity.class, next(login).getClass());
	}

	@Test
	public void deleteUsers() throws Exception {
		addUser("u1", "hal", "1", "operators");
		final UserActivity screen = users("admin", "admin");
		// A long click reveals item_right_txt. The cell is then rebuilt with getView, which shows
		// that state comes from the adapter.
		longClickItem(grid(screen), names(screen).indexOf("hal"));
		View cell = grid(screen).getAdapter().getView(names(screen).indexOf("hal"), null, grid(screen));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.item_right_txt).getVisibility());
		cell.findViewById(R.id.item_right_txt).performClick();
		// Deletion reloads the list, so the test waits until hal is gone before reading the toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !names(screen).contains("hal");
			}
		});
		assertEquals(screen.getString(R.string.Deletesuccess), toast());
		assertNull(stored("hal"));
		// Position 0 holds admin after sorting. Deleting it must be refused with the systemuser
		// toast.
		View admin = grid(screen).getAdapter().getView(0, null, grid(screen));
		admin.findViewById(R.id.item_right_txt).performClick();
		waitForToast(screen.getString(R.string.systemuser));
	}

	@Test
	public void deletingYourselfSignsYouOut() throws Exception {
		addUser("u1", "ivy", "1", "admins");
		UserActivity screen = users("ivy", "1");
		View cell = grid(screen).getAdapter().getView(names(screen).indexOf("ivy"), null, grid(screen));
		cell.findViewById(R.id.item_right_txt).performClick();
		// Deleting your own account must show administratortodelete and finish both home and the
		// user screen.
		waitForToast(screen.getString(R.string.administratortodelete));
		assertTrue(home.isFinishing());
		assertTrue(screen.isFinishing());
	}
}
