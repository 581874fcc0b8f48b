/*
 * Builds the editing menu tree and keeps a small shared map of integer settings. buildMenuList
 * walks every CountType, keeps those the SDK reports as enabled, and makes a top-level
 * PGEditMenuBean for each, with one child bean per non-null child effect; the child's bean class
 * depends on the parent type. The singleton's map is separate and must be created with
 * initValueMap before putInt or getInt, which otherwise hit a null map.
 */
package us.renbenix.edit.sdk.base.manager;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.base.PGEditSDK;
import us.renbenix.edit.sdk.base.effect.CountType;
import us.renbenix.edit.sdk.base.effect.EffectType;
import us.renbenix.edit.sdk.base.bean.PGEditCropMenuBean;
import us.renbenix.edit.sdk.base.bean.PGEditLightzoneEnhanceMenuBean;
import us.renbenix.edit.sdk.base.bean.PGEditLightzoneMenuBean;
import us.renbenix.edit.sdk.base.bean.PGEditMenuBean;
import us.renbenix.edit.sdk.base.bean.PGEditTiltShiftMenuBean;

public class EditMenuManager {

    private static final EditMenuManager instance = new EditMenuManager();

    private Map valueMap;

    private EditMenuManager() {
    }

    /**
     * 生成所有的SDK菜单
     */
    public static List buildMenuList(Context context) {
        List menuList = new ArrayList();
        for (CountType countType : CountType.values()) {
            if (PGEditSDK.instance().isFunctionEnable(countType.getFunctionName(), context)) {
                // SM-T210 上不显示移轴
                if ("SM-T210".equals(Build.MODEL) && countType == CountType.tiltshiftClass) {
                    continue;
                }
                if (countType != null) {
                    PGEditMenuBean countTypeBean = new PGEditMenuBean(context);
                    menuList.add(countTypeBean);
                    countTypeBean.setEffect(countType);
                    List childList = new ArrayList();
                    // setChildList is not called for a type whose child effects are null.
                    if (countType.getChildEffects() != null) {
                        for (EffectType effectType : countType.getChildEffects()) {
                            if (effectType != null) {
                                PGEditMenuBean menuBean = null;
                                if (countType == CountType.lightzoneClass) {
                                    if (effectType == EffectType.enhance) {
                                        menuBean = new PGEditLightzoneEnhanceMenuBean(context);
                                    } else {
                                        menuBean = new PGEditLightzoneMenuBean(context);
                                    }

                                } else if (countType == CountType.cropClass) {
                                    menuBean = new PGEditCropMenuBean(context);
                                } else if (countType == CountType.tiltshiftClass) {
                                    menuBean = new PGEditTiltShiftMenuBean(context);
                                } else {
                                    menuBean = new PGEditMenuBean(context);
                                }
                                childList.add(menuBean);
                                menuBean.setEffect(effectType);
                            }
                        }
                        countTypeBean.setChildList(childList);
                    }
                }
            }

        }

        return menuList;

    }

    public static EditMenuManager getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        // Values are stored boxed by putInt; a missing key returns the default, e.g. after
        // putInt("a", 3), getInt("a", 0) gives 3 and getInt("b", 7) gives 7.
        Integer result = (Integer) valueMap.get(key);
        return result == null ? defaultValue : result;
    }

    public void initValueMap() {
        // Each call replaces the map, dropping every stored value.
        this.valueMap = new HashMap();
    }

    public void putInt(String key, int value) {
        valueMap.put(key, value);
    }
}
