package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resource holders: each field the code reads resolves, through Resources, to a resource of
 * the type its R name gives, and the ids the code holds as literals keep their values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceHoldersTest {
    private static final String[] HOLDERS = {
        "AnimResources", "AnimatorIds", "ArrayIds", "AttributeIds", "BoolResources", "BooleanIds",
        "ColorIds", "ColorResources", "ColorStringIds", "DimenIds", "DrawableIds", "IntegerIds",
        "LayoutDimens", "LayoutIds", "LayoutIds2", "LayoutResources", "MenuIds", "PluralResources",
        "RawIds", "ResourceIdTable", "ResourceIds", "StringIds", "StringResourceIds",
        "StringResources", "StyleResourceIds", "ViewIds",
    };

    @Test
    public void everyHolderFieldNamedInRResolvesToThatType() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        List<String> wrong = new ArrayList<>();
        for (String holder : HOLDERS) {
            for (Field field : Class.forName("com.example.myapp." + holder).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                List<String> types = rTypesOf(field.getName());
                if (types.isEmpty()) {
                    continue; // a numeric placeholder of the first commit, not named in R
                }
                String actual = res.getResourceTypeName(field.getInt(null));
                if (!types.contains(actual)) {
                    wrong.add(holder + "." + field.getName() + " is " + actual + ", R has " + types);
                }
                checked++;
            }
        }
        assertTrue("fields checked: " + checked, checked > 1700);
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void literalIdsOfTheCodeHold() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("res_id_lower_dc", res.getResourceEntryName(0x7f0b07a0));
        assertEquals("id", res.getResourceTypeName(0x7f0b07a0));
        assertEquals(0x7f0b07a0, R.id.res_id_lower_dc);
        // MenuIds keeps its first-commit values, which name the bottom navigation's items
        assertEquals("menu", res.getResourceTypeName(MenuIds.menuLowerA));
    }

    /** The resource types in which R names the snake_case form of a holder field's name. */
    private static List<String> rTypesOf(String fieldName) {
        String name = fieldName.replaceAll("([A-Z])", "_$1").replaceAll("([0-9]+)", "_$1")
                .toLowerCase().replaceAll("_+", "_").replaceAll("^_", "");
        List<String> types = new ArrayList<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            try {
                type.getField(name);
                types.add(type.getSimpleName());
            } catch (NoSuchFieldException e) {
                // not of this type
            }
        }
        return types;
    }
}
