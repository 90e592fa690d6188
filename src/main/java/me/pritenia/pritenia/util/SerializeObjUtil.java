/*
 * Stores Serializable objects in a private SharedPreferences file as Base64 text of their Java
 * serialization, and reads them back by key. Writing null stores an empty string, which the reader
 * treats as absent. Both methods swallow any exception, so a failure shows only as a printed stack
 * trace or a null result.
 */
package me.pritenia.pritenia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeObjUtil {
    /**
     * Name of the preferences file used by both methods; changing it leaves everything already
     * saved unreadable through this class.
     */
    private static final String objTag = "OBJ";

    public static void writeUserInfo(Context context, String name, Serializable svalue) {
        try {
            SharedPreferences share = context.getSharedPreferences(objTag,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (svalue != null) {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(baos);
                objectOutputStream.writeObject(svalue);
                String strBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                editor.putString(name, strBase64);
            }else{
                editor.putString(name, "");
            }
            // commit writes synchronously, so a read right after this call sees the new value.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("用户数据保存失败");
        }
    }
    public static Object readUserInfo(String key, Context context) {
        Object obj = null;
        try {
            SharedPreferences share = context.getSharedPreferences(objTag,
                    Context.MODE_PRIVATE);
            String strBase64 = share.getString(key, "");
            // Missing keys and values stored from null both come back empty and yield null.
            if(!TextUtils.isEmpty(strBase64)){
                byte[] bytes = Base64.decode(strBase64, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(bais);
                obj = objectInputStream.readObject();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
