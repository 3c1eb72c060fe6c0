/*
 * Hands out display names to ids so that an id keeps its name until the pool is refilled. The
 * static block loads five strings, each holding a group of names. refillPool picks one group at
 * random, splits it into availableNames and forgets all assignments. pick returns a stored name or
 * takes a random one out of the pool, and bind records a name chosen elsewhere.
 */
package norravio.android.dada.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;

public class RandomNamePicker {

    private static RandomNamePicker instance;

    private static final List<String> nameGroups;

    private List<String> availableNames = new LinkedList<>();
    /**
     * Maps each id to its name; pick consults it first, so repeated calls with one id return the
     * same name.
     */
    private final HashMap<String, String> assignedNames = new HashMap();
    static{
        ArrayList arrayList = new ArrayList();
        nameGroups = arrayList;
        arrayList.add(OneLoginAccessModel.decode(""));
        nameGroups.add(RoomShareResponse.decode(""));
        nameGroups.add(OneLoginAccessModel.decode(""));
        nameGroups.add(RoomShareResponse.decode(""));
        nameGroups.add(OneLoginAccessModel.decode(""));
    }

    public static RandomNamePicker getInstance() {
        if (instance == null) {
            instance = new RandomNamePicker();
        }
        return instance;
    }

    public void refillPool() {
        this.availableNames.clear();
        this.assignedNames.clear();

        int i = new Random().nextInt(nameGroups.size());
        this.availableNames = new LinkedList<>(Arrays.asList(nameGroups.get(i).split(RoomShareResponse.decode(""))));
    }

    /**
     * 为 openId 返回一个唯一的名字
     */
    public synchronized String pick(String openId) {
        if (this.assignedNames.containsKey(openId)) {
            return this.assignedNames.get(openId);
        }

        // Refilling also clears assignedNames, so ids picked before the pool ran out may later get
        // a different or repeated name.
        if (this.availableNames.isEmpty()) {
            this.refillPool();
        }

        Random random = new Random();
        int i = random.nextInt(this.availableNames.size());
        String name = this.availableNames.get(i);
        this.assignedNames.put(openId, name);
        this.availableNames.remove(i);
        return name;
    }

    /**
     * 把名字与 openId 绑定
     */
    public synchronized void bind(String openId, String name) {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(name)) {
            return;
        }

        if (this.availableNames.isEmpty()) {
            this.refillPool();
        }

        this.assignedNames.put(openId, name);
        // Removing by value does nothing if the name is not in the current pool.
        this.availableNames.remove(name);
    }
}
