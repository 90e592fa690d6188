/*
 * Walks one new user's shipping addresses through the list and form screens. It feeds the form
 * inputs that each fail one check before a valid one, then edits the added address, makes it the
 * default and deletes it. save fills and submits the form, and checked turns the default boxes
 * into a string so each step compares a whole list at once.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.activity.user.AddAddressActivity;
import me.pritenia.pritenia.activity.user.AddressListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Managing shipping addresses against the backend stand-in, with a user of its own. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends BuyerTest {

    @Test
    public void addressesAreAddedWithTheEnginesChecksEditedMadeTheDefaultAndDeleted() throws Exception {
        newUser();
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        final ListView lv = list(addresses, R.id.address_list_lv);
        // The new user's list starts with a single address, whose contact is 李四 as the later
        // assertions show.
        waitUntil(() -> rows(lv) == 1);
        addresses.findViewById(R.id.address_add_btn).performClick();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, started(addresses, AddAddressActivity.class)).setup().get();
        // Each rejected save breaks one rule: here the address is too short, next the name has one
        // character, then the phone has ten digits starting with 2.
        save(add, "王五", "13912345678", "北京路88号");
        toast("请输入10~100个字的地址");
        save(add, "王", "13912345678", "广东省广州市越秀区北京路88号");
        toast("请输入2~20个字的姓名");
        save(add, "王五", "2391234567", "广东省广州市越秀区北京路88号");
        toast("请输入正确的电话号码");
        // Rejected saves must leave the form open.
        assertFalse(add.isFinishing());
        save(add, "王五", "13912345678", "广东省广州市越秀区北京路88号");
        toast("添加成功");
        returnResult(addresses, add);
        waitUntil(() -> rows(lv) == 2);
        // Joins the contact column with the second row's phone, so the added address is expected
        // second: "[李四, 王五] 13912345678".
        assertEquals("[李四, 王五] 13912345678", texts(lv, R.id.address_contact_tv) + " " + texts(lv, R.id.address_phone_tv).get(1));

        row(lv, 1).findViewById(R.id.address_edit_btn).performClick();
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, started(addresses, AddAddressActivity.class)).setup().get();
        save(edit, "王五", "13912345678", "广东省广州市越秀区中山五路1号");
        toast("修改成功");
        returnResult(addresses, edit);
        waitUntil(() -> texts(lv, R.id.address_addressinfo_tv).get(1).equals("广东省广州市越秀区中山五路1号"));

        // Row 1 is still the added address; ticking its box clears the other one, giving [false,
        // true].
        row(lv, 1).findViewById(R.id.address_default_rb).performClick();
        waitUntil(() -> checked(lv).equals("[false, true]"));
        // A freshly built list screen loads from the server again and shows the default address
        // first, so the order flips to 王五, 李四.
        ListView reopened = list(Robolectric.buildActivity(AddressListActivity.class).setup().get(), R.id.address_list_lv);
        waitUntil(() -> rows(reopened) == 2);
        assertEquals("[王五, 李四] [true, false]", texts(reopened, R.id.address_contact_tv) + " " + checked(reopened));

        // lv is the first screen's list, where the added address is still row 1; once it is
        // deleted, the remaining address shows as the default.
        row(lv, 1).findViewById(R.id.address_delete_btn).performClick();
        toast("删除成功");
        waitUntil(() -> rows(lv) == 1);
        assertEquals("[李四] [true]", texts(lv, R.id.address_contact_tv) + " " + checked(lv));
    }

    /** Fills the form and presses 完成 in the title bar. */
    private static void save(AddAddressActivity screen, String name, String phone, String address) {
        ((EditText) screen.findViewById(R.id.user_address_add_name_tv)).setText(name);
        ((EditText) screen.findViewById(R.id.user_address_add_phone_tv)).setText(phone);
        ((EditText) screen.findViewById(R.id.user_address_add_address_tv)).setText(address);
        screen.findViewById(R.id.title_bar_right_text).performClick();
    }

    /** Whether each row's 设为默认 box is ticked. */
    private static String checked(ListView lv) {
        List<Boolean> l = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) {
            l.add(((CheckBox) row(lv, i).findViewById(R.id.address_default_rb)).isChecked());
        }
        // A string such as "[false, true]" lets a whole column be compared in one assertEquals.
        return l.toString();
    }
}
