/* Stand-in for AndroidX Person: the fields the app sets, turned into the framework's Person. */
package notifications;

import android.graphics.drawable.Icon;

public class Person {
    public CharSequence name;
    public Icon icon;
    public String uri;
    public String key;
    public boolean bot;
    public boolean important;

    public android.app.Person toAndroidPerson() {
        return new android.app.Person.Builder().setName(name).setIcon(icon).setUri(uri).setKey(key)
                .setBot(bot).setImportant(important).build();
    }
}
