/*
 * Tests for the family and emergency-contact screens against the in-process stub server, whose
 * data the tests seed and read back through Family.members, Family.contacts and server.store.
 * Lists are checked only once the server's reply has filled them and laid them out (rows()), and
 * nested card lists by binding one holder at a time (item()). Adding or editing a member needs the
 * two codes the stub server issued, which codes() reads off the store. Reads of server data go
 * through copies taken under the store's lock.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.orhanobut.hawk.Hawk;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.contacts.ContactsActivity;
import io.selvonix.lnjk.contacts.EditContactActivity;
import io.selvonix.lnjk.family.EditFamilyActivity;
import io.selvonix.lnjk.family.FamilyActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Family;
import stubserver.Store;

/** Family members (cards from their own data, add, edit, delete) and emergency contacts (list, add, edit, delete). */
public class FamilyTest extends AppTest {

    private static List<Family.Member> members(Store.User user) {
        // Copies under the store's lock, so asserts see a snapshot that later server work cannot
        // change; a user with no members gives an empty list.
        synchronized (server.store) {
            return new ArrayList<>(Family.members.getOrDefault(user.uid, new ArrayList<>()));
        }
    }

    private static List<Map<String, String>> contacts(Store.User user) {
        // Same snapshot rule as members(), for the user's emergency contacts.
        synchronized (server.store) {
            return new ArrayList<>(Family.contacts.getOrDefault(user.uid, new ArrayList<>()));
        }
    }

    /** The list's rows once the reply has filled it. */
    private static RecyclerView rows(Activity screen, int count) {
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Waits for both the adapter's count and the laid-out children, so getChildAt() is safe
        // for every row afterwards.
        await(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        return rv;
    }

    /** A list item bound the way the list binds it. */
    private static View item(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // A new holder is created and bound off-screen, which works for nested lists whose
        // children may not be laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog button's result, such as the delete request, before the caller awaits
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the user reads off the screen's image and the one the member's phone then gets (sendCode type 8). */
    private static void codes(Activity form, String phone) throws Exception {
        // The form keeps the captcha's id in a private field; it is read by reflection to ask the
        // store for that captcha's answer.
        Field uuid = EditFamilyActivity.class.getDeclaredField("mUuid");
        uuid.setAccessible(true);
        type(form, R.id.et_member_code, server.store.captcha((String) uuid.get(form)));
        click(form, R.id.tv_sms_code);
        // The SMS arrives only once the server has handled the send request, so the test waits for
        // it before typing.
        await(() -> server.store.sms(phone, "8") != null);
        type(form, R.id.et_member_sms, server.store.sms(phone, "8"));
    }

    private static Intent intent(Class<?> type, String key, int value) {
        // An explicit intent carrying one int extra, such as the form type or the record index.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
    }

    @Test
    public void familyListShowsCardsFromEachMembersOwnData() {
        Store.User user = signIn();
        Store.User mother = server.store.create(newPhone());
        // The 08:00 reading on the 5th is the newest heart rate, so the card shows 72, not 95.
        reading(mother, "heart", "2024-03-05 08:00:00", "heartbeat", "72");
        reading(mother, "heart", "2024-03-04 08:00:00", "heartbeat", "95");
        reading(mother, "sugar", "2024-03-05 07:00:00", "value", "5.6", "testStage", "1");
        reading(mother, "pressure", "2024-03-05 09:00:00", "systolicValue", "130", "diastolicValue", "85");
        // 425 minutes of sleep appears as "7小时 5分钟" (7 × 60 + 5).
        reading(mother, "sleep", "2024-03-04 23:00:00", "beginTime", "2024-03-04 23:00", "type", "3", "continueTime", "425");
        mother.steps.put("2024-03-04", 9000);
        // Steps show the newest day, 6500.
        mother.steps.put("2024-03-05", 6500);
        Store.User friend = server.store.create(newPhone());
        Family.members.put(user.uid, new ArrayList<>());
        Family.members.get(user.uid).add(new Family.Member("1", mother, "妈妈", "2"));
        Family.members.get(user.uid).add(new Family.Member("2", friend, "老王", "6"));
        Map<String, String> urgent = new LinkedHashMap<>();
        // The mother's phone is among the user's emergency contacts; the flag shows on her row and
        // not on the friend's.
        urgent.put("phone", mother.phone);
        Family.contacts.put(user.uid, new ArrayList<>());
        Family.contacts.get(user.uid).add(urgent);

        FamilyActivity family = start(FamilyActivity.class);
        RecyclerView rv = rows(family, 2);
        View first = rv.getChildAt(0);
        assertEquals("妈妈", text(first, R.id.item_member_name));
        assertEquals("关系：母亲", text(first, R.id.item_member_relationship));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_member_closed).getVisibility());
        assertEquals(View.INVISIBLE, rv.getChildAt(1).findViewById(R.id.tv_member_closed).getVisibility());
        RecyclerView cards = first.findViewById(R.id.item_recycler);
        String[] shown = {"心率72bpm", "血糖5.6mmol/L", "血压130/85mmHg", "睡眠7小时 5分钟", "步数6500"};
        for (int i = 0; i < shown.length; i++) {
            View card = item(cards, i);
            assertEquals(shown[i], text(card, R.id.tv_recycler_name) + text(card, R.id.tv_recycler_value) + text(card, R.id.tv_recycler_unit));
        }
        // The mother has five cards; the friend, with no readings, gets three.
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) rv.getChildAt(1).findViewById(R.id.item_recycler)).getAdapter().getItemCount());

        // The third card is blood pressure, and it opens records with index 0 for that member.
        item(cards, 2).performClick();
        Intent record = nextStarted();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(0, record.getIntExtra("index", -1));
        assertEquals(mother.uid, record.getStringExtra("familyUid"));

        // Only the user's own family members' records open.
        Store.User stranger = server.store.create(newPhone());
        reading(stranger, "heart", "2024-03-05 08:00:00", "heartbeat", "80");
        // A uid that is not among the user's members makes the record screen toast instead of
        // showing data.
        start(RecordActivity.class, intent(RecordActivity.class, "index", 1).putExtra("familyUid", stranger.uid));
        await(() -> "家庭成员不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void memberIsAddedWithTheCodesItsPhoneGot() throws Exception {
        Store.User user = signIn();
        Store.User member = server.store.create(newPhone());
        EditFamilyActivity form = start(EditFamilyActivity.class, intent(EditFamilyActivity.class, "key.member.type", 0));
        RadioGroup chips = form.findViewById(R.id.rg_member);
        // The relationship chips come from a reply; id 2 is 母亲 and id 1 is checked by default.
        await(() -> chips.getChildCount() == 7);
        assertEquals("母亲", ((TextView) chips.findViewById(2)).getText().toString());
        assertEquals(1, chips.getCheckedRadioButtonId());

        type(form, R.id.et_member_phone, member.phone);
        click(form, R.id.tv_add_member);
        // The name is checked before any code or request.
        assertEquals("请输入成员姓名", toast());
        type(form, R.id.et_member_name, "妈妈");
        codes(form, member.phone);
        chips.check(2);
        View screen = form.getWindow().getDecorView();
        String image = text(screen, R.id.et_member_code), sms = text(screen, R.id.et_member_sms);
        // A wrong SMS code, picked to differ from the real one: if the real code is "000000",
        // "111111" is typed.
        type(form, R.id.et_member_sms, sms.equals("000000") ? "111111" : "000000");
        click(form, R.id.tv_add_member);
        await(() -> "短信验证码错误".equals(toast()));
        type(form, R.id.et_member_code, "0");
        type(form, R.id.et_member_sms, sms);
        click(form, R.id.tv_add_member);
        // With the right SMS code and a wrong image code the server refuses again, and no member
        // has been added after either failure.
        await(() -> "图形验证码错误".equals(toast()));
        assertEquals(0, members(user).size());

        type(form, R.id.et_member_code, image);
        click(form, R.id.tv_add_member);
        // Both codes right: the form closes and the member is stored with the chosen relation,
        // "2".
        await(form::isFinishing);
        Family.Member added = members(user).get(0);
        assertSame(member, added.user);
        assertEquals("妈妈", added.name);
        assertEquals("2", added.relationType);
    }

    @Test
    public void memberIsEditedAndDeleted() throws Exception {
        Store.User user = signIn();
        Store.User member = server.store.create(newPhone());
        Store.User father = server.store.create(newPhone());
        Family.members.put(user.uid, new ArrayList<>());
        Family.members.get(user.uid).add(new Family.Member("1", member, "妈妈", "2"));

        rows(start(FamilyActivity.class), 1).getChildAt(0).findViewById(R.id.item_member_edit).performClick();
        EditFamilyActivity form = start(EditFamilyActivity.class, nextStarted());
        RadioGroup chips = form.findViewById(R.id.rg_member);
        await(() -> chips.getChildCount() == 7);
        // Editing preselects the member's relation and phone.
        assertEquals(2, chips.getCheckedRadioButtonId());
        assertEquals(member.phone, text(form.getWindow().getDecorView(), R.id.et_member_phone));
        // The code fields are hidden until a detail changes; typing a new name shows them.
        assertEquals(View.GONE, form.findViewById(R.id.group_member).getVisibility());
        type(form, R.id.et_member_name, "爸爸");
        assertEquals(View.VISIBLE, form.findViewById(R.id.group_member).getVisibility());
        type(form, R.id.et_member_phone, father.phone);
        chips.check(3);
        // The codes asked for are the new phone's, since the phone changed.
        codes(form, father.phone);
        click(form, R.id.tv_add_member);
        await(form::isFinishing);
        Family.Member edited = members(user).get(0);
        assertSame(father, edited.user);
        assertEquals("爸爸", edited.name);
        assertEquals("3", edited.relationType);

        FamilyActivity family = start(FamilyActivity.class);
        RecyclerView rv = rows(family, 1);
        // The relation 3 picked on the form now reads 父亲 in the list.
        assertEquals("关系：父亲", text(rv.getChildAt(0), R.id.item_member_relationship));
        rv.getChildAt(0).findViewById(R.id.item_member_del).performClick();
        confirm();
        // After confirming, the row leaves the list and the server.
        await(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("删除成功", toast());
        assertEquals(0, members(user).size());
    }

    @Test
    public void memberRemovedElsewhereLeavesTheListWhenItIsShownAgain() {
        Store.User user = signIn();
        Family.members.put(user.uid, new ArrayList<>());
        Family.members.get(user.uid).add(new Family.Member("1", server.store.create(newPhone()), "妈妈", "2"));
        FamilyActivity family = start(FamilyActivity.class);
        RecyclerView rv = rows(family, 1);
        synchronized (server.store) {
            // The member is removed on the server side only, under the store's lock.
            Family.members.get(user.uid).clear();
        }
        // Coming back to the screen reloads the list, which then drops the row.
        controller(family).pause().stop().restart().resume();
        await(() -> rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void contactsAreListedAndSwipeDeletedDownToTheEmptyState() {
        Store.User user = signIn();
        Family.contacts.put(user.uid, new ArrayList<>());
        // Relation 3 shows as 父亲; the unlisted 99 shows as 其他.
        String[][] given = {{"1", "张三", "13800000001", "3"}, {"2", "李四", "13800000002", "99"}};
        for (String[] c : given) {
            Map<String, String> contact = new LinkedHashMap<>();
            contact.put("urgentId", c[0]);
            contact.put("name", c[1]);
            contact.put("phone", c[2]);
            contact.put("relationType", c[3]);
            Family.contacts.get(user.uid).add(contact);
        }
        ContactsActivity list = start(ContactsActivity.class);
        RecyclerView rv = rows(list, 2);
        assertEquals("张三13800000001父亲", text(rv.getChildAt(0), R.id.tv_item_name) + text(rv.getChildAt(0), R.id.tv_item_phone)
                + text(rv.getChildAt(0), R.id.tv_item_relationship));
        assertEquals("其他", text(rv.getChildAt(1), R.id.tv_item_relationship));
        // The first contact's name is kept locally in Hawk.
        assertEquals("张三", Hawk.get("key_user_urgentPeopl"));
        // With contacts present the empty-state add button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tv_add_member).getVisibility());

        rv.getChildAt(0).findViewById(R.id.tv_contact_delete).performClick();
        confirm();
        rows(list, 1);
        assertEquals("李四", text(rv.getChildAt(0), R.id.tv_item_name));
        // Deleting the first contact moves the saved name to the next one.
        assertEquals("李四", Hawk.get("key_user_urgentPeopl"));
        rv.getChildAt(0).findViewById(R.id.tv_contact_delete).performClick();
        confirm();
        // After the last delete the empty state shows, the list and top add button hide, and the
        // saved name is removed.
        await(() -> list.findViewById(R.id.tv_add_member).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_top_add).getVisibility());
        assertFalse(Hawk.contains("key_user_urgentPeopl"));
        assertEquals(0, contacts(user).size());
    }

    @Test
    public void contactIsAddedEditedAndDeletedFromItsForm() {
        Store.User user = signIn();
        EditContactActivity add = start(EditContactActivity.class, intent(EditContactActivity.class, "key.contact.type", 0));
        // A new contact (type 0) has no delete button.
        assertEquals(View.GONE, add.findViewById(R.id.tv_delete_contact).getVisibility());
        RadioGroup chips = add.findViewById(R.id.radioGroup);
        await(() -> chips.getChildCount() == 7);
        click(add, R.id.tv_relationship);
        // Tapping the relation field shows the chips, and a pick writes its label back into the
        // field.
        assertEquals(View.VISIBLE, chips.getVisibility());
        chips.check(3);
        assertEquals("父亲", text(add.getWindow().getDecorView(), R.id.tv_relationship));
        click(add, R.id.tv_save_contact);
        // Validation checks the phone first, then the name, and nothing is saved until both are
        // filled.
        assertEquals("请输入手机号", toast());
        type(add, R.id.et_phone, "13800000003");
        click(add, R.id.tv_save_contact);
        assertEquals("请输入名字", toast());
        assertEquals(0, contacts(user).size());
        type(add, R.id.et_name, "王五");
        click(add, R.id.tv_save_contact);
        await(add::isFinishing);
        assertEquals("王五", contacts(user).get(0).get("name"));
        assertEquals("13800000003", contacts(user).get(0).get("phone"));
        assertEquals("3", contacts(user).get(0).get("relationType"));
        // The saved contact's name is also kept in Hawk.
        assertEquals("王五", Hawk.get("key.contact.name"));

        rows(start(ContactsActivity.class), 1).getChildAt(0).findViewById(R.id.tv_contact_edit).performClick();
        // This intent is used twice: once to edit, and again to open the same contact for
        // deleting.
        Intent editing = nextStarted();
        EditContactActivity edit = start(EditContactActivity.class, editing);
        RadioGroup editChips = edit.findViewById(R.id.radioGroup);
        // The edit form preselects relation 3 once the chips have loaded.
        await(() -> editChips.getCheckedRadioButtonId() == 3);
        type(edit, R.id.et_name, "王五一");
        editChips.check(99);
        click(edit, R.id.tv_save_contact);
        await(edit::isFinishing);
        // Saving an edit replaces the contact instead of adding a second one.
        assertEquals(1, contacts(user).size());
        assertEquals("王五一", contacts(user).get(0).get("name"));
        assertEquals("99", contacts(user).get(0).get("relationType"));

        EditContactActivity again = start(EditContactActivity.class, editing);
        click(again, R.id.tv_delete_contact);
        confirm();
        await(again::isFinishing);
        assertEquals(0, contacts(user).size());
        // Deleting from the form also clears the name kept in Hawk.
        assertNull(Hawk.get("key.contact.name"));
    }
}
