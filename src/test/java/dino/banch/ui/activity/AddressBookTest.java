/*
 * Robolectric tests of the address-book pickers, run against the server's org tree. Each test logs
 * in and starts a picker from a bare host activity. next() then builds the screen that was
 * launched from the recorded intent. Each test compares the shown rows with the tree fetched
 * directly from the server, ticks rows, confirms, and reads the picks from the shared
 * ConstantAddressBookPosition instance. Because that instance outlives a single screen, a test
 * clears what it leaves behind. The last test binds the three row holders directly to check when
 * their checkbox listeners fire.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.bean.AddressBookBean;
import dino.banch.bean.AddressBookNextBean;
import dino.banch.bean.SelectAddressBookBean;
import dino.banch.ui.adapter.rv.holder.AddressBookListHolder;
import dino.banch.ui.adapter.rv.holder.AddressBookNextListHolder;
import dino.banch.ui.adapter.rv.holder.SelectAddressBookListHolder;
import dino.banch.zcore.constant.ConstantAddressBookPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    /**
     * The shared instance that the pickers write to on confirm; the test reads its department map,
     * its people map and its position list.
     */
    private final ConstantAddressBookPosition picks = ConstantAddressBookPosition.getInstance();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Every test runs as t001, and the screens load their lists from the server under this
        // login.
        Stand.login("t001", "teach123");
        // A plain activity used only as the starter, whose start intents next() inspects.
        host = Robolectric.setupActivity(Activity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the next start intent Robolectric recorded for from; asserting its class first
        // makes a wrong target fail with a clear message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built from that very intent, so it receives the extras it was started
        // with.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The list's rows once loaded. */
    private static RecyclerView rows(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        // Lists fill after a load, so this polls until the list has an adapter before any row is
        // read.
        Stand.await(() -> rv.getAdapter() != null);
        return rv;
    }

    /** The title and the row names, "title:name|name|". */
    private static String shown(Activity a, int list, int name) {
        // For title "T" and rows "A" and "B" the result is "T:A|B|", the same shape names() gives
        // for the expected list.
        StringBuilder b = new StringBuilder(((TextView) a.findViewById(R.id.layout_address_book_title_tv_name)).getText()).append(":");
        RecyclerView rv = rows(a, list);
        // Only laid-out children are read, that is, the rows the RecyclerView has attached.
        for (int i = 0; i < rv.getChildCount(); i++) b.append(((TextView) rv.getChildAt(i).findViewById(name)).getText()).append("|");
        return b.toString();
    }

    private static CheckBox box(Activity a, int list, int row, int id) {
        return rows(a, list).getChildAt(row).findViewById(id);
    }

    private static void confirm(Activity a) {
        a.findViewById(R.id.layout_address_book_title_tv_confirm).performClick();
    }

    /** The server's org tree under pkParent: its people ("usersList") or departments ("deptlist"). */
    private static JSONArray tree(String pkParent, String key) throws Exception {
        // Fetching the same tree the screens show lets the expected names and ids follow the
        // server data instead of fixed strings.
        return MessagesTest.server("inForm/getTreeOrg.jhtml", "pkParent", pkParent, "tzqx", "1").getJSONObject("data").getJSONArray(key);
    }

    private static String names(JSONArray a) throws Exception {
        StringBuilder b = new StringBuilder();
        // For names "A" and "B" this gives "A|B|", matching what shown() produces after the title.
        for (int i = 0; i < a.length(); i++) b.append(a.getJSONObject(i).getString("name")).append("|");
        return b.toString();
    }

    /** The picks expected for these rows of a server list: position -> id_name. */
    private static Map<Integer, String> picked(JSONArray a, String id, int... rows) throws Exception {
        Map<Integer, String> m = new HashMap<>();
        // For row 0 with id "7" and name "X" the map is {0="7_X"}; the id argument picks the key,
        // "id" for the address book and "pkDept" for departments in the select picker.
        for (int i : rows) m.put(i, a.getJSONObject(i).getString(id) + "_" + a.getJSONObject(i).getString("name"));
        return m;
    }

    @Test
    public void departmentsAndTheirPeoplePicked() throws Exception {
        JSONArray depts = tree("", "deptlist");
        // An empty parent starts at the top of the tree, the same level as tree("", ...).
        AddressBookActivity.startAddressBookActivity(host, "", null, null);
        AddressBookActivity book = next(host, AddressBookActivity.class);
        assertEquals("示例大学:" + names(depts), shown(book, R.id.address_book_recycler_view, R.id.item_address_book_list_tv_name));
        box(book, R.id.address_book_recycler_view, 0, R.id.item_address_book_list_check_box).performClick();
        confirm(book);
        // Confirming stores position 0 as the department's id and name and closes the screen.
        assertEquals(picked(depts, "id", 0), picks.getAddressBookMap());
        assertTrue(book.isFinishing());

        AddressBookActivity.startAddressBookActivity(host, "", null, null);
        book = next(host, AddressBookActivity.class);
        // A reopened list shows the earlier pick ticked, restored from the shared instance.
        assertTrue(box(book, R.id.address_book_recycler_view, 0, R.id.item_address_book_list_check_box).isChecked());
        // Tapping the row itself, not its box, opens that department's people.
        rows(book, R.id.address_book_recycler_view).getChildAt(0).performClick();
        AddressBookNextActivity people = next(book, AddressBookNextActivity.class);
        JSONArray members = tree(depts.getJSONObject(0).getString("pkDept"), "usersList");
        assertEquals(depts.getJSONObject(0).getString("name") + ":" + names(members),
                shown(people, R.id.address_book_next_recycler_view, R.id.item_address_book_next_list_tv_name));
        box(people, R.id.address_book_next_recycler_view, 1, R.id.item_address_book_next_list_check_box).performClick();
        confirm(people);
        assertEquals(picked(members, "id", 1), picks.getAddressBookNextMap());
        // Picking people empties the department map, so only one kind of pick is kept at a time.
        assertTrue(picks.getAddressBookMap().isEmpty());
        // Confirming on the people screen closes the department screen under it as well.
        assertTrue(book.isFinishing() && people.isFinishing());
    }

    @Test
    public void multiLevelPickerSelectAllPicksPeople() throws Exception {
        // The select picker's rows use the same name view id as the address book rows.
        int list = R.id.select_address_book_recycler_view, name = R.id.item_address_book_list_tv_name;
        SelectAddressBookActivity.startSelectAddressBookActivity(host, "", "示例大学");
        SelectAddressBookActivity root = next(host, SelectAddressBookActivity.class);
        JSONArray depts = tree("", "deptlist");
        assertEquals("示例大学:" + names(depts), shown(root, list, name));
        rows(root, list).getChildAt(0).performClick();
        SelectAddressBookActivity dept = next(root, SelectAddressBookActivity.class);
        String pk = depts.getJSONObject(0).getString("pkDept");
        JSONArray staff = tree(pk, "usersList"), classes = tree(pk, "deptlist");
        // a department's people first, then its sub-departments
        assertEquals(depts.getJSONObject(0).getString("name") + ":" + names(staff) + names(classes), shown(dept, list, name));
        // The department's people come first, so the first sub-department is at index
        // staff.length().
        rows(dept, list).getChildAt(staff.length()).performClick();
        SelectAddressBookActivity cls = next(dept, SelectAddressBookActivity.class);
        JSONArray students = tree(classes.getJSONObject(0).getString("pkDept"), "usersList");
        assertEquals(classes.getJSONObject(0).getString("name") + ":" + names(students), shown(cls, list, name));

        View all = cls.findViewById(R.id.select_address_book_iv_check_all);
        // Clicking select-all on, off, then on checks that it flips every student's box both ways
        // and leaves all of them ticked.
        for (boolean on : new boolean[]{true, false, true}) {
            all.performClick();
            for (int i = 0; i < students.length(); i++) assertEquals(on, box(cls, list, i, R.id.item_address_book_list_check_box).isChecked());
        }
        confirm(cls);
        // Every student is picked, keyed by positions 0 to n-1 with their id and name.
        assertEquals(picked(students, "id", IntStream.range(0, students.length()).toArray()), picks.getAddressBookNextMap());
        assertTrue(picks.getAddressBookMap().isEmpty());
        // Confirming on the deepest layer closes all three layers of the picker.
        assertTrue(root.isFinishing() && dept.isFinishing() && cls.isFinishing());
    }

    @Test
    public void pickerLayerOfDepartmentsPicksDepartments() throws Exception {
        SelectAddressBookActivity.startSelectAddressBookActivity(host, "", "示例大学");
        SelectAddressBookActivity root = next(host, SelectAddressBookActivity.class);
        box(root, R.id.select_address_book_recycler_view, 0, R.id.item_address_book_list_check_box).performClick();
        confirm(root);
        // At a layer of departments, a pick is keyed by pkDept and goes to the department map,
        // leaving the people map empty.
        assertEquals(picked(tree("", "deptlist"), "pkDept", 0), picks.getAddressBookMap());
        assertTrue(picks.getAddressBookNextMap().isEmpty());
    }

    @Test
    public void aPickFromALongerListLeavesTheShorterListShownAndUnpicked() throws Exception {
        // Parent "300" opens a list whose second row exists here but not in the one-row list
        // opened next.
        AddressBookActivity.startAddressBookActivity(host, "300", null, null); // the two classes
        AddressBookActivity classes = next(host, AddressBookActivity.class);
        // This stores a pick at position 1, past the end of the shorter list.
        box(classes, R.id.address_book_recycler_view, 1, R.id.item_address_book_list_check_box).performClick();
        confirm(classes);
        AddressBookActivity.startAddressBookActivity(host, "", null, null); // one department
        AddressBookActivity book = next(host, AddressBookActivity.class);
        assertEquals("示例大学:" + names(tree("", "deptlist")), shown(book, R.id.address_book_recycler_view, R.id.item_address_book_list_tv_name));
        // The stored position 1 neither stops the shorter list from showing nor ticks its only
        // row.
        assertFalse(box(book, R.id.address_book_recycler_view, 0, R.id.item_address_book_list_check_box).isChecked());
        // The position list lives on in the shared instance, so it is emptied here.
        picks.getPositionList().clear(); // no pick left for the other cases
    }

    @Test
    public void rowsBoundAgainReportOnlyTapsAndWithTheirNewPerson() {
        List<String> told = new ArrayList<>();
        LinearLayout parent = new LinearLayout(host);
        // The holders are built directly on a LinearLayout parent, with no RecyclerView involved.
        AddressBookListHolder dept = new AddressBookListHolder(host, null, parent);
        dept.setonCheckBoxChangedListener((on, id, name, at) -> told.add(id + on));
        AddressBookNextListHolder person = new AddressBookNextListHolder(host, null, parent);
        person.setonCheckBoxChangedListener((on, id, name, at) -> told.add(id + on));
        SelectAddressBookListHolder pick = new SelectAddressBookListHolder(host, null, parent);
        pick.setonCheckBoxChangedListener((on, id, pk, name, at) -> told.add(id + on));
        // Each holder is bound twice, first to unchecked "a" and then to checked "b", like a
        // reused row; setting the box while binding must not call the listener, so told stays
        // empty.
        for (String id : new String[]{"a", "b"}) {
            AddressBookBean d = new AddressBookBean();
            AddressBookNextBean p = new AddressBookNextBean();
            SelectAddressBookBean s = new SelectAddressBookBean();
            d.id = p.id = s.id = id;
            d.isCheck = p.isCheck = s.isCheck = id.equals("b");
            dept.bindData(d);
            person.bindData(p);
            pick.bindData(s);
        }
        assertEquals("[]", told.toString());
        // A tap unticks the box that binding "b" ticked.
        dept.itemView.findViewById(R.id.item_address_book_list_check_box).performClick();
        person.itemView.findViewById(R.id.item_address_book_next_list_check_box).performClick();
        pick.itemView.findViewById(R.id.item_address_book_list_check_box).performClick();
        // Each holder reports one change: the id of the last bound item with the new state false.
        assertEquals("[bfalse, bfalse, bfalse]", told.toString());
    }
}
