// Stand-in for the app's server: users and everything kept per user (shelves, mails, messages, follows, applications), in memory.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    static class Mail { int id; String email, username, type, createtime; }
    static class Msg { String id, content, contentid, createtime, status = "0", type; }
    static class Doc { String docid, title, author, model, resourceurl; }
    static class Apply { String pmid, title, author, doi; long at; }

    static class User {
        int id;
        String login, password = "", nickname = "", headPath = "", loginType = "";
        String subject = "", topic = "", topicName = "";
        String sciSubject = "";
        List<String> dirs = new ArrayList<String>();
        String medName = "", medGroup = "", groupid = "";
        int medStatus = -1;
        List<String> books = new ArrayList<String>();
        List<Doc> docs = new ArrayList<Doc>();
        List<Mail> mails = new ArrayList<Mail>();
        List<Msg> msgs = new ArrayList<Msg>();
        List<String> follows = new ArrayList<String>();
        Map<String, Apply> applies = new LinkedHashMap<String, Apply>();
        int heads;
    }

    final Map<Integer, User> users = new HashMap<Integer, User>();
    final Map<String, User> logins = new HashMap<String, User>();
    final Map<String, String> nonces = new HashMap<String, String>();
    final Map<String, Integer> groups = new HashMap<String, Integer>();
    final Map<String, byte[]> heads = new HashMap<String, byte[]>();
    final List<String[]> feedback = new ArrayList<String[]>();
    private int nextUser = 1;
    private int nextMail = 1;
    private int nextMsg = 5001;

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    User user(String id) {
        try {
            return users.get(Integer.parseInt(id == null ? "" : id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User create(String login, String password) {
        User u = new User();
        u.id = nextUser++;
        u.login = login;
        u.password = password;
        users.put(u.id, u);
        logins.put(login, u);
        return u;
    }

    String groupId(String group) {
        Integer id = groups.get(group);
        if (id == null) {
            id = groups.size() + 1;
            groups.put(group, id);
        }
        return String.valueOf(id);
    }

    void addMsg(User u, String type, String contentId, String content, long when) {
        Msg m = new Msg();
        m.id = String.valueOf(nextMsg++);
        m.contentid = contentId;
        m.type = type;
        m.content = content;
        m.createtime = time(when);
        u.msgs.add(0, m);
    }

    Msg msg(User u, String id) {
        for (Msg m : u.msgs) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    Mail mail(User u, String email) {
        for (Mail m : u.mails) {
            if (m.email.equalsIgnoreCase(email)) return m;
        }
        return null;
    }

    Mail addMail(User u, String email, String username, String type) {
        Mail m = new Mail();
        m.id = nextMail++;
        m.email = email;
        m.username = username;
        m.type = type;
        m.createtime = time(System.currentTimeMillis());
        u.mails.add(m);
        return m;
    }

    User mailOwner(int mailId) {
        for (User u : users.values()) {
            for (Mail m : u.mails) {
                if (m.id == mailId) return u;
            }
        }
        return null;
    }

    Doc doc(User u, String docid) {
        for (Doc d : u.docs) {
            if (d.docid.equals(docid)) return d;
        }
        return null;
    }
}
