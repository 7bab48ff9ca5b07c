/*
 * Drives the staff lookup under Robolectric, end to end. A question typed into the main screen's
 * guide starts either the staff info screen directly or a staff list, and each started activity is
 * built from its intent so its text views can be read. startServer and stopServer bracket each
 * test.
 */
package com.a007.robot.icanhelp.FinanceConsult.Staff;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.fragment.mainFragment.GuideFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * The intent must target the expected class before anything is built, so a question routed to
     * the wrong screen fails here rather than later on a missing view. setup() then takes the
     * activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void oneStaffOpensTheInfoSeveralOpenTheListThenTheInfo() {
        MainActivity main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
        GuideFragmentTest.ask(main, "张明老师在哪");
        // A question naming one person leads straight to the info screen. The five fields are
        // compared as one list, so a failure shows every field at once.
        StaffInfoActivity info = open(StaffInfoActivity.class, TestSupport.nextStarted(main));
        assertEquals(List.of("张明", "综合办公室", "票据管理", "行政楼301", "028-61830001"),
                List.of(text(info, R.id.staff_name), text(info, R.id.staff_office), text(info, R.id.staff_duty),
                        text(info, R.id.staff_room), text(info, R.id.staff_phone1)));

        // A question naming an office starts the list screen instead. It holds two rows, and
        // tapping row 1, the second, starts that person's info screen from the list activity, not
        // from main.
        GuideFragmentTest.ask(main, "综合办公室电话");
        StaffListActivity list = open(StaffListActivity.class, TestSupport.nextStarted(main));
        ListView staff = list.findViewById(R.id.list_staff);
        assertEquals(2, staff.getAdapter().getCount());
        GuideFragmentTest.tapRow(staff, 1);
        StaffInfoActivity second = open(StaffInfoActivity.class, TestSupport.nextStarted(list));
        assertEquals("李华", text(second, R.id.staff_name));
        assertEquals("工资发放", text(second, R.id.staff_duty));
    }
}
