/*
 * Lookup and conversion helpers for friends, users, location records and simple string or map
 * lists. Instance methods work on a Friend snapshot loaded from MyDbUtils in the constructor, or
 * ask MyDbUtils directly for location-sharing flags. The static methods act only on their
 * arguments, and the removal helpers change and return the list they receive.
 */
package find.com.findyou.findyou.util;

import android.content.Context;

import cn.bmob.v3.BmobUser;

import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.LocationLoc;
import find.com.findyou.findyou.data.LocationLocDiscuss;
import find.com.findyou.findyou.data.Point;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.db.MyDbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtil {
    MyDbUtils utils;
    List<Friend> friends = new ArrayList<>();
    private User me;

    /**
     * Copies the local friends once, so later database changes are not seen by isRealName or
     * getRealName.
     */
    public ListUtil(Context context) {
        utils = new MyDbUtils(context);
        friends.addAll(utils.findFriends());
        me = BmobUser.getCurrentUser(context, User.class);
    }

    /**
     * True if any friend whose friend id equals id has a non-null real name. The loop does not
     * stop at the first hit.
     */
    public boolean isRealName(String id) {
        boolean is = false;
        for (Friend friend : friends) {
            if (friend.getFriendObjectId().equals(id) && friend.getRealName() != null) {
                is = true;
            }
        }
        return is;
    }

    /**
     * The last matching friend wins. Returns "" when nothing matches, and null when the match has
     * no real name.
     */
    public String getRealName(String id) {
        String realName = "";
        for (Friend friend : friends) {
            if (friend.getFriendObjectId().equals(id)) {
                realName = friend.getRealName();
            }
        }
        return realName;
    }

    /**
     * Builds a one-element list holding a single map from url to mac.
     */
    public static List<Map<String, String>> setList(String url, String mac) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put(url, mac);
        list.add(map);
        return list;
    }

    public static boolean checkList(List<User> list, User object) {
        for (User u : list) {
            if (u.getObjectId().equals(object.getObjectId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each Friend's own object id, not its friend id, with the user's object id. A null
     * or empty list gives false.
     */
    public static boolean checkList1(List<Friend> list, User object) {
        if (list != null && list.size() > 0) {
            for (Friend u : list) {
                if (u.getObjectId().equals(object.getObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches friendId against each friend id. friendId must be non-null, since equals is called
     * on it.
     */
    public static boolean checkList2(List<Friend> list, String friendId) {
        if (list != null && list.size() > 0) {
            for (Friend u : list) {
                if (friendId.equals(u.getFriendObjectId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first map that has id as a key, in place.
     */
    public static List<Map<String, String>> removeMap(List<Map<String, String>> list, String id) {
        for (int i = 0; i <= list.size() - 1; i++) {
            if (list.get(i).containsKey(id)) {
                list.remove(i);
                break;
            }
        }
        return list;
    }

    /**
     * Compares each record's location, via toString, with the given string. Returns the first
     * match, or null when none matches.
     */
    public static LocationLoc checkLoc(List<LocationLoc> locList, String location) {
        LocationLoc loc = null;
        for (LocationLoc l : locList) {
            String sourceLoc = l.getLocation().toString();
            if (sourceLoc.equals(location)) {
                loc = l;
                break;
            }
        }
        return loc;
    }

    public static LocationLocDiscuss checkLocDiscuss(List<LocationLocDiscuss> locList, String location) {
        LocationLocDiscuss loc = null;
        for (LocationLocDiscuss l : locList) {
            String sourceLoc = l.getLocation().toString();
            if (sourceLoc.equals(location)) {
                loc = l;
                break;
            }
        }
        return loc;
    }

    public static String[] listToStrs(List<String> list) {
        String str[] = new String[list.size()];
        for (int i = 0; i < str.length; i++) {
            str[i] = list.get(i);
        }
        return str;
    }

    public static List<String> strsToList(String[] strs) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }
        return list;
    }

    /**
     * Like removeMap: deletes only the first map keyed by name and returns the same list.
     */
    public static List<Map<String, Point>> deleteOneMap(String name, List<Map<String, Point>> list) {
        for (int i = 0; i < list.size(); i++) {
            Map<String, Point> map = list.get(i);
            if (map.containsKey(name)) {
                list.remove(i);
                break;
            }
        }
        return list;
    }

    public static boolean isInPoint(String name, List<Map<String, Point>> list) {
        for (Map<String, Point> map : list) {
            if (map.containsKey(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A findFriendsOfMe result of 1 counts as open, and any other value as closed.
     */
    public boolean isLocationOPen(User user) {
        int loc = utils.findFriendsOfMe(user.getObjectId());
        if (loc == 1)
            return true;
        return false;
    }

    /**
     * Also false when no local friend row exists for friendId.
     */
    public boolean isLocationToFriend(String friendId) {
        //friend location to me
        Friend friend = utils.findFriend(friendId);
        if (friend != null && friend.getLocation() == 1)
            return true;
        return false;
    }

    public static boolean isContactHas(Map<String, Friend> map, String user) {
        return map.containsKey(user);
    }

    /**
     * Returns a new list in reverse order and leaves temp unchanged.
     */
    public static List<String> daoList(List<String> temp) {
        List<String> list = new ArrayList<>();
        for (int i = temp.size() - 1; i >= 0; i--) {
            list.add(temp.get(i));
        }
        return list;
    }

    /**
     * True only when every entry equals my, and an empty list also gives true. For example,
     * ["a","a"] with "a" is true, while ["a","b"] is false.
     */
    public static boolean isAllTrue(List<String> list, String my) {
        List<Boolean> bList = new ArrayList<>();
        for (String user : list) {
            if (user.equals(my)) {
                bList.add(true);
            } else {
                bList.add(false);
            }
        }
        for (boolean is : bList) {
            if (!is) return false;
        }
        return true;
    }

    public static boolean isHasStr(List<String> list, String my) {
        for (String user : list) {
            if (user.equals(my)) {
                return true;
            }
        }
        return false;
    }
}
