package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;

import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.provider.DbHelper;

public class DbHelperTest extends AppTestBase {

    @Test
    public void emptyStoreHasNoFirstUser() {
        assertNull(app.getDbHelper().getFirstUser());
    }

    @Test
    public void storedUserAndChannelsReadBackAndSettingsUpdateInPlace() {
        DbHelper db = app.getDbHelper();
        User user = new User();
        user.setId(3);
        user.setUserId(3);
        user.setLoginName("op03");
        user.setTeType(5);
        user.setPreAuth("1");
        user.setScanWay("2");
        db.insertUser(user);
        db.insertPayChannel(channel("2", "微信支付", "2"));
        db.insertPayChannel(channel("1", "支付宝", "1"));

        User back = db.getFirstUser();
        assertEquals("op03", back.getLoginName());
        assertEquals(5, back.getTeType().intValue());
        assertEquals(true, back.isPreAuthOn());
        assertEquals("2", back.getScanWay());
        List<PayChannel> channels = db.getAllPayChannels();
        assertEquals("支付宝", channels.get(0).getPAYMENT_NAME()); // by sort number
        assertEquals("微信支付", channels.get(1).getPAYMENT_NAME());

        back.setScanWay("1");
        assertEquals(1, db.updateUser(back));
        assertEquals(1, db.getAllUsers().size());
        assertEquals("1", db.getFirstUser().getScanWay());
    }

    private static PayChannel channel(String id, String name, String sortNo) {
        PayChannel c = new PayChannel();
        c.setID(id);
        c.setPAYMENT_NAME(name);
        c.setPAYMENT_TYPE(id);
        c.setSORT_NO(sortNo);
        return c;
    }
}
