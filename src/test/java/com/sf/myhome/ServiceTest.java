/*
 * Exercises the affairs hub and its government-service flows under Robolectric: the banner pager
 * and entries of DoThingsActivity, community switching, and the multi-step birth permit, social
 * security and licence applications. Flows are walked screen by screen with next, which taps a
 * button and follows the started activity, and photos are supplied by answering the camera intent
 * with a bitmap. A submitted application is read back as the last row of the backend's
 * serviceApplies table, where its fields and file keys are checked; the progress screen is then
 * expected to show its handlingcontent. The chosen community is held both in preferences and on
 * the DemoApp instance, which enter sets together.
 */
package com.sf.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sf.myhome.job.JobRegionMainActivity;
import com.sf.myhome.license.LicenseAllActivity;
import com.sf.myhome.license.LicenseRegionActivity;
import com.sf.myhome.license.LicenseStepOneActivity;
import com.sf.myhome.license.LicenseTypeActivity;
import com.sf.myhome.social.SocalAllActivity;
import com.sf.myhome.social.SocialInfoTypeActivity;
import com.sf.myhome.social.SocialInputActivity;
import com.sf.myhome.social.SocialRegionActivity;
import com.sf.myhome.social.SocialStepActivity;
import com.sf.myhome.social.SocialTypeActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Community affairs and government services, from the affairs hub. */
public class ServiceTest extends AppTest {

	@Before
	public void mountStorage() {
		// Runs before each test so that external storage reads as mounted; the download test reads
		// the saved sheet back from the app directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void hubShowsItsBannersAndPages() {
		DoThingsActivity hub = hub();
		// The view with id 10000 appears only once the hub's data has loaded.
		waitFor(() -> hub.findViewById(10000) != null);
		// The seed data holds a single banner.
		assertEquals(1, ((ViewPager) hub.findViewById(R.id.vp)).getAdapter().getCount());
		hub.findViewById(10000).performClick();
		Intent ad = nextStarted();
		assertEquals(AdWebviewActivity.class.getName(), ad.getComponent().getClassName());
		// Clicking that view opens the ad web view on the service info page for type 1.
		assertTrue(ad.getStringExtra("url").endsWith("/service/info?servicetype=1"));
		clickText(hub, "办事指南");
		Intent guide = nextStarted();
		assertEquals(ImageTextActivity.class.getName(), guide.getComponent().getClassName());
		// 办事指南 opens the image-text list with category 14 and its own title.
		assertEquals(14, guide.getIntExtra("category", 0));
		assertEquals("办事指南", guide.getStringExtra("title"));
		clickText(hub, "通告");
		// The 通告 entry passes its type as a string.
		assertEquals("10000006", nextStarted().getStringExtra("type"));

		// more banners than dots: the last ones get none, and the guard buttons stay as they are
		List<Object> more = new ArrayList<>();
		// Ten copies of the seed banner, each renamed so the rows differ, make 11 banners in all.
		for (int i = 2; i <= 11; i++) {
			JSONObject banner = (JSONObject) backend.row("adverts", "picname", "社区办事指南").clone();
			banner.put("picname", "社区办事指南" + i);
			more.add(banner);
		}
		backend.table("adverts").addAll(more);
		// The finally takes the copies out again even when an assertion fails, leaving the table
		// as seeded.
		try {
			DoThingsActivity many = start(DoThingsActivity.class);
			ViewPager banners = many.findViewById(R.id.vp);
			waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 11);
			// Paging to banner 10, past the dots, and back to 0 must leave the first guard button
			// at alpha 1 both times.
			assertEquals(1f, many.findViewById(R.id.guard_0).getAlpha(), 0f);
			banners.setCurrentItem(10);
			banners.setCurrentItem(0);
			assertEquals(1f, many.findViewById(R.id.guard_0).getAlpha(), 0f);
		} finally {
			backend.table("adverts").removeAll(more);
		}
	}

	@Test
	public void hubFindsTheVirtualCommunityAndGuardsItsEntries() {
		// Entering 10000500 with type "0" makes the hub store area_id 10000501, and 更换社区 then
		// moves the app to that community, named 中南路街道 with type "1".
		signIn("13900000001");
		enter("10000500", "锦绣家园", "0");
		DoThingsActivity hub = start(DoThingsActivity.class);
		waitFor(() -> "10000501".equals(PrefsUtil.getString(app(), "area_id")));
		clickText(hub, "更换社区");
		DemoApp demoApp = (DemoApp) app();
		waitFor(() -> "10000501".equals(demoApp.commId));
		assertEquals("中南路街道", demoApp.commName);
		assertEquals("1", demoApp.commType);
		// the switch outlives a return to the hub, which shows the new community's banners
		waitFor(() -> backend.queries.stream().anyMatch(q -> q.contains("adposition=12") && q.contains("commid=10000501")));
		start(DoThingsActivity.class);
		assertEquals("10000501", demoApp.commId);

		// An unknown community id is refused on switching.
		enter("99999999", "旧小区", "1");
		clickText(start(DoThingsActivity.class), "更换社区");
		toast("社区不存在");

		enter("10000502", "万豪城", "0");
		// In this type "0" community the birth permit entry shows a toast and starts no screen.
		clickText(start(DoThingsActivity.class), "生育证");
		assertEquals("正在建设中...", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		enter("10000001", "阳光花园", "1");
		// With an empty user id the entry starts nothing and shows a dialog instead.
		PrefsUtil.putString(app(), "user_id", "");
		clickText(start(DoThingsActivity.class), "生育证");
		assertNull(nextStarted());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void birthPermitApplicationIsSentAndShowsInProgress() throws Exception {
		clickText(hub(), "生育证");
		ThingsRegionActivity region = follow(ThingsRegionActivity.class);
		// The region screen loads the service page for type 1.
		assertTrue(loaded(region).endsWith("/service/info?servicetype=1"));
		clickText(region, "下载申请表");
		// The downloaded sheet lands in FileCache's app directory, and the toast names where it
		// was saved.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载文件保存到"));
		assertTrue(new String(Files.readAllBytes(Paths.get(new FileCache().getAppDirectory() + "lezhu_sheet.doc")),
				StandardCharsets.UTF_8).startsWith("生育服务证申请表"));
		clickText(region, "我要办理");
		ThingsChooseActivity choose = follow(ThingsChooseActivity.class);
		clickText(choose, "一方再婚");
		clickText(choose, "本人到窗口办理");
		// The type screen comes first, then 在线填写申请 leads to the form.
		StepOneActivity one = next(next(choose, ChooseThingsTypeActivity.class), "在线填写申请", StepOneActivity.class);
		// The form opens on the woman's tab; what is typed here fills her half of each field.
		type(one, R.id.content_0, "王芳");
		type(one, R.id.content_9, "2024-05-01");
		// The 男方信息 tab relabels title_10 and hides mon_layout, and the same content ids now hold
		// his values.
		clickText(one, "男方信息");
		assertEquals("男方户籍地址", ((TextView) one.findViewById(R.id.title_10)).getText().toString());
		assertEquals(View.GONE, one.findViewById(R.id.mon_layout).getVisibility());
		type(one, R.id.content_0, "李明");
		type(one, R.id.content_11, "中南路1号");
		StepThreeActivity three = next(one, StepThreeActivity.class);
		// Photos are taken on both tabs of step three, then one each on steps four and eight.
		photo(three);
		clickText(three, "男方照片");
		photo(three);
		StepFourActivity four = next(three, StepFourActivity.class);
		photo(four);
		StepEightActivity eight = next(four, StepEightActivity.class);
		photo(eight);
		StepElevenActivity eleven = next(next(next(eight, StepSevenActivity.class), StepSixActivity.class), StepElevenActivity.class);
		// Step eleven shows a delete button only where a photo exists: slot 01 has one, slot 03
		// none.
		assertEquals(View.VISIBLE, eleven.findViewById(R.id.thing_img_delete_01).getVisibility());
		assertEquals(View.INVISIBLE, eleven.findViewById(R.id.thing_img_delete_03).getVisibility());
		StepFinishActivity finish = next(eleven, "提交", StepFinishActivity.class);

		JSONObject apply = lastApply();
		// Fields are joined with spaces so one assertion checks them all.
		assertEquals("20000001 10000001 1 12 22", apply.getString("userid") + " " + apply.getString("commid") + " "
				+ apply.getString("servicetype") + " " + apply.getString("registcondition") + " " + apply.getString("handleways"));
		// Values for both sides are joined with @ and a side left empty is sent as -, so only the
		// woman's date gives -@2024-05-01.
		assertEquals("李明@王芳 -@2024-05-01 中南路1号@-", apply.getString("name") + " " + apply.getString("lastmensestime")
				+ " " + apply.getString("presentaddress"));
		// Four photos give four file keys; a TreeSet sorts them for a stable string.
		assertEquals("[filename1, filename2, filename3, filename9]", new TreeSet<>(apply.getJSONObject("files").keySet()).toString());
		clickText(finish, "继续办理");
		assertTrue(finish.isFinishing());
		// The progress row for the birth permit shows the stored handlingcontent.
		progressShows("查询生育证办理进度", apply.getString("handlingcontent"));
	}

	@Test
	public void birthPermitFormKeepsItsEditsWhenItsOwnTabIsTappedAgain() {
		// Tapping the tab already shown must keep what was typed into it.
		StepOneActivity one = start(StepOneActivity.class);
		type(one, R.id.content_0, "陈静");
		one.findViewById(R.id.tab_left).performClick();
		assertEquals("陈静", ((TextView) one.findViewById(R.id.content_0)).getText().toString());
	}

	@Test
	public void birthPermitRefusals() {
		signIn("13900000001");
		enter("99999999", "旧小区", "1");
		clickText(start(DoThingsActivity.class), "生育证");
		ThingsRegionActivity region = follow(ThingsRegionActivity.class);
		// In an unknown community the region screen raises 社区不存在, and 我要办理 then fails to fetch its
		// data.
		toast("社区不存在");
		clickText(region, "我要办理");
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		clickText(hub(), "生育证");
		region = follow(ThingsRegionActivity.class);
		loaded(region);
		clickText(region, "我要办理");
		ChooseThingsTypeActivity type = next(follow(ThingsChooseActivity.class), ChooseThingsTypeActivity.class);
		// 上传证件资料 takes the upload route instead of the online form.
		UploadPaperActivity paper = next(type, "上传证件资料", UploadPaperActivity.class);
		clickText(paper, "户口本");
		photo(paper);
		Activity step = next(paper, StepThreeActivity.class);
		// Steps on through four, eight, seven, six and eleven, in the flow's order.
		for (Class<? extends Activity> c : new Class[] { StepFourActivity.class, StepEightActivity.class, StepSevenActivity.class,
				StepSixActivity.class, StepElevenActivity.class }) {
			step = next(step, c);
		}
		// The row count before submitting, to show that nothing was added.
		int applies = backend.table("serviceApplies").size();
		View delete = step.findViewById(R.id.thing_img_delete_15);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The confirm dialog's positive button removes the photo.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> delete.getVisibility() == View.INVISIBLE);
		// Thumbnails live in a static array on ChooseThingsTypeActivity shared by the steps; the
		// delete clears slot 15.
		assertNull(ChooseThingsTypeActivity.thumbnails[15]);
		clickText(step, "提交");
		toast("请填写申请信息或上传证件照片");
		// With its only photo deleted, the submit is refused and no row is written.
		assertEquals(applies, backend.table("serviceApplies").size());
		assertNull(nextStarted());
	}

	@Test
	public void socialSecurityApplicationIsSentAndShowsInProgress() {
		clickText(hub(), "社保");
		SocialTypeActivity type = follow(SocialTypeActivity.class);
		// Choosing 就业困难人员认定 sets the link text and service type 22 used below.
		clickText(type, "就业困难人员认定");
		SocialRegionActivity region = next(type, SocialRegionActivity.class);
		assertEquals("就业困难人员申请认定表下载", ((TextView) region.findViewById(R.id.link)).getText().toString());
		assertTrue(loaded(region).endsWith("/service/info?servicetype=22"));
		SocialInputActivity input = next(next(region, SocialInfoTypeActivity.class), "填写个人信息", SocialInputActivity.class);
		type(input, R.id.content_0, "赵敏");
		// Sex is typed as text and sent as "2" in the application.
		type(input, R.id.content_1, "女");
		type(input, R.id.content_5, "13900000001");
		Activity step = next(input, SocialStepActivity.class);
		assertTrue(texts(step).contains("申请书示例图"));
		photo(step);
		// Three more taps walk steps two to four; only step one got a photo.
		for (int i = 2; i <= 4; i++) {
			step = next(step, SocialStepActivity.class);
		}
		StepFinishActivity finish = next(next(step, SocalAllActivity.class), "提交", StepFinishActivity.class);
		JSONObject apply = lastApply();
		// The single photo from step one is sent as filename17.
		assertEquals("22 赵敏 2 13900000001 [filename17]", apply.getString("servicetype") + " " + apply.getString("name") + " "
				+ apply.getString("sex") + " " + apply.getString("telephone") + " " + new TreeSet<>(apply.getJSONObject("files").keySet()));
		clickText(finish, "返回首页");
		progressShows("查询就业困难人员认定办理进度", apply.getString("handlingcontent"));
	}

	@Test
	public void socialAndLicenceStepsFollowTheChosenType() {
		clickText(hub(), "社保");
		SocialTypeActivity type = follow(SocialTypeActivity.class);
		SocialRegionActivity region = next(type, SocialRegionActivity.class);
		loaded(region);
		Activity step = next(next(region, SocialInfoTypeActivity.class), "上传材料照片", SocialStepActivity.class);
		assertTrue(texts(step).contains("就业失业登记申领审批表示例图"));
		step = next(next(step, SocialStepActivity.class), SocialStepActivity.class);
		SocalAllActivity all = next(step, SocalAllActivity.class);
		// No photo was taken, so the first delete button is hidden.
		assertEquals(View.INVISIBLE, all.findViewById(R.id.thing_img_delete_00).getVisibility());
		clickText(all, "提交");
		toast("请填写申请信息或上传证件照片");
		clickText(all, "上一步");
		// 上一步 on an empty summary closes it.
		assertTrue(all.isFinishing());

		// The licence flow is started directly; its region screen shows the download link for the
		// default type.
		step = next(start(LicenseTypeActivity.class), LicenseRegionActivity.class);
		assertEquals(View.VISIBLE, step.findViewById(R.id.link).getVisibility());
		loaded(step);
		step = next(step, LicenseStepOneActivity.class);
		// Five more steps make six step screens; the last shows the 承诺书 example.
		for (int i = 1; i <= 5; i++) {
			step = next(step, LicenseStepOneActivity.class);
		}
		assertTrue(texts(step).contains("经营商户承诺书示例图"));
		LicenseAllActivity licence = next(step, LicenseAllActivity.class);
		// Clears toasts so the same refusal from the social part cannot satisfy the wait below.
		ShadowToast.reset();
		clickText(licence, "提交");
		toast("请填写申请信息或上传证件照片");
		clickText(licence, "上一步");
		assertTrue(licence.isFinishing());
	}

	@Test
	public void aPhotoTakenOnAStepReturnedToIsSentAsThatStepsDocument() {
		clickText(hub(), "社保");
		SocialRegionActivity region = next(follow(SocialTypeActivity.class), SocialRegionActivity.class);
		loaded(region);
		Activity first = next(next(region, SocialInfoTypeActivity.class), "上传材料照片", SocialStepActivity.class);
		// 上一步 on step two closes it and leaves step one showing, where the photo is then taken.
		clickText(next(first, SocialStepActivity.class), "上一步");
		photo(first);
		Activity third = next(next(first, SocialStepActivity.class), SocialStepActivity.class);
		assertTrue(texts(third).contains("目前未就业证明示例图"));
		next(next(third, SocalAllActivity.class), "提交", StepFinishActivity.class);
		assertEquals("[filename16]", new TreeSet<>(lastApply().getJSONObject("files").keySet()).toString());
	}

	@Test
	public void licenceApplicationIsSentAndShowsInProgress() {
		clickText(hub(), "证照办理");
		LicenseTypeActivity type = follow(LicenseTypeActivity.class);
		// 住宅改经营登记 hides the download link and uses service type 32.
		clickText(type, "住宅改经营登记");
		LicenseRegionActivity region = next(type, LicenseRegionActivity.class);
		assertEquals(View.INVISIBLE, region.findViewById(R.id.link).getVisibility());
		assertTrue(loaded(region).endsWith("/service/info?servicetype=32"));
		Activity step = next(region, LicenseStepOneActivity.class);
		photo(step);
		for (int i = 1; i <= 5; i++) {
			step = next(step, LicenseStepOneActivity.class);
		}
		// The sixth step asks for the neighbours' signed consent.
		assertTrue(texts(step).contains("有厉害关系的邻居(业主)签字同意证明"));
		photo(step);
		next(next(step, LicenseAllActivity.class), "提交", StepFinishActivity.class);
		JSONObject apply = lastApply();
		// Photos on the first and sixth steps are sent as filename27 and filename32.
		assertEquals("32 [filename27, filename32]", apply.getString("servicetype") + " " + new TreeSet<>(apply.getJSONObject("files").keySet()));
		progressShows("查询住宅改经营登记办理进度", apply.getString("handlingcontent"));
	}

	@Test
	public void employmentInformationShowsItsPage() {
		clickText(hub(), "就业");
		// 就业 opens the employment page for service type 4.
		assertTrue(loaded(follow(JobRegionMainActivity.class)).endsWith("/service/info?servicetype=4"));
	}

	/** The hub, opened by the seed user of 阳光花园. */
	private static DoThingsActivity hub() {
		signIn("13900000001");
		return start(DoThingsActivity.class);
	}

	/** Leaves this community chosen, as choosing it on the community screens does. */
	private static void enter(String commid, String name, String type) {
		// Both the preferences and the DemoApp fields are written, so screens reading either one
		// see the same community.
		String[][] prefs = { { "commid", commid }, { "commname", name }, { "commtype", type } };
		for (String[] pref : prefs) {
			PrefsUtil.putString(app(), pref[0], pref[1]);
		}
		DemoApp demoApp = (DemoApp) app();
		demoApp.commId = commid;
		demoApp.commName = name;
		demoApp.commType = type;
	}

	private static <T extends Activity> T next(Activity from, Class<T> to) {
		// The common case: the step's button reads 下一步.
		return next(from, "下一步", to);
	}

	private static <T extends Activity> T next(Activity from, String button, Class<T> to) {
		clickText(from, button);
		return follow(to);
	}

	private static void toast(String text) {
		// Waits for the toast, since some arrive only after a backend answer.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen's web view to load the service page; its address. */
	private static String loaded(Activity activity) {
		WebView web = activity.findViewById(R.id.webview);
		// Waits until the web view has been asked to load something, then returns that address.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Taps the photo, picks 拍照 and answers the camera with a picture. */
	private static void photo(Activity activity) {
		activity.findViewById(R.id.img).performClick();
		// Item 0 of the source dialog is 拍照, which starts the camera intent checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera answers with a 600 by 800 bitmap in the data extra, which the step shows as
		// its photo.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
	}

	private static JSONObject lastApply() {
		// The newest application is the last row of serviceApplies.
		JSONArray applies = backend.table("serviceApplies");
		return applies.getJSONObject(applies.size() - 1);
	}

	/** The progress screen shows this text for the service type behind the row with this label. */
	private static void progressShows(String label, String text) {
		clickText(start(CheckThingsResultActivity.class), label);
		// The dialog's top view appears only once the progress answer has arrived.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.top) != null);
		assertEquals(text, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.top)).getText().toString());
	}
}
