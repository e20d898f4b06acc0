/*
 * Holds one fixed config for each create type: the icon and title shown for it, and the hint and
 * keyboard input type for each of its inputs. The single instance is built at class load and is
 * never changed, so its configs can be read from anywhere. The create screen reads the config to
 * lay out one to three inputs. createContent turns a filled bean into a QRContent of the same
 * type, with the inputs in the same order as the config's hints.
 */
package com.obmeren.create;

import android.text.InputType;

import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.create.content.QRContent;
import com.qrcode.barcode.reader.scanner.free.R;

import java.util.EnumMap;

/**
 * One config per create type: its icon and title, and the hint and input type of each of its one
 * to three inputs.
 */
public class CreateTypeManager {
    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final CreateTypeManager INSTANCE = new CreateTypeManager();
    /**
     * An entry is put for each of the five TypeEnum values, so getInfo returns null only for a
     * null type.
     */
    private final EnumMap<TypeEnum, TypeConfig> configs = new EnumMap<>(TypeEnum.class);

    private CreateTypeManager() {
        int text = InputType.TYPE_CLASS_TEXT;
        configs.put(TypeEnum.URI, new TypeConfig(R.mipmap.ic_link_result_card, R.string.bar_title_link,
                new int[]{R.string.hint_create_url}, new int[]{text | InputType.TYPE_TEXT_VARIATION_URI}));
        configs.put(TypeEnum.TEL, new TypeConfig(R.mipmap.ic_phone_result_card, R.string.bar_title_phone,
                new int[]{R.string.hint_create_phone}, new int[]{InputType.TYPE_CLASS_PHONE}));
        configs.put(TypeEnum.TEXT, new TypeConfig(R.mipmap.ic_text_result_card, R.string.bar_title_text,
                new int[]{R.string.hint_create_text}, new int[]{text | InputType.TYPE_TEXT_FLAG_MULTI_LINE}));
        configs.put(TypeEnum.EMAIL_ADDRESS, new TypeConfig(R.mipmap.ic_email_result_card, R.string.bar_title_email,
                new int[]{R.string.hint_create_email}, new int[]{text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS}));
        // The contact's three inputs are name, phone and email in that order, which is the order
        // QRContent puts content1 to content3 into the MECARD fields.
        configs.put(TypeEnum.ADDRESSBOOK, new TypeConfig(R.mipmap.ic_contact_result_card, R.string.bar_title_contact,
                new int[]{R.string.hint_create_name, R.string.hint_create_phone, R.string.hint_create_email},
                new int[]{text | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, InputType.TYPE_CLASS_PHONE,
                        text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS}));
    }

    public static CreateTypeManager getInstance() {
        return INSTANCE;
    }

    public TypeConfig getInfo(TypeEnum type) {
        // A null type gives null, not an exception, so callers must check for null before using
        // the config.
        return type == null ? null : configs.get(type);
    }

    /**
     * The content of the bean's type filled from its fields, or null when it has no type.
     */
    public static QRContent createContent(UserInputQRCodeBean bean) {
        // A bean without a type gives null; the three contents are passed as they are, and
        // QRContent turns a null field into an empty one.
        TypeEnum type = bean.getType();
        if (type == null) {
            return null;
        }
        return new QRContent(type, bean.getContent1(), bean.getContent2(), bean.getContent3());
    }

    /**
     * hintRes and inputTypes have the same length, one entry for each input, from one for most
     * types up to three for a contact.
     */
    public static class TypeConfig {
        private final int iconRes;
        private final int titleRes;
        private final int[] hintRes;
        private final int[] inputTypes;

        TypeConfig(int iconRes, int titleRes, int[] hintRes, int[] inputTypes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.hintRes = hintRes;
            this.inputTypes = inputTypes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        /**
         * The screen checks these to decide how many inputs to show.
         */
        public boolean hasHint1() {
            return hintRes.length > 0;
        }

        public boolean hasHint2() {
            return hintRes.length > 1;
        }

        public boolean hasHint3() {
            return hintRes.length > 2;
        }

        public int getHintRes1() {
            return hintRes[0];
        }

        /**
         * Only for types where hasHint2 is true; a type with one input has no second entry, and
         * reading it throws ArrayIndexOutOfBoundsException.
         */
        public int getHintRes2() {
            return hintRes[1];
        }

        public int getHintRes3() {
            return hintRes[2];
        }

        public int getInputType1() {
            return inputTypes[0];
        }

        /**
         * Like the hints, only valid when the type has that many inputs.
         */
        public int getInputType2() {
            return inputTypes[1];
        }

        public int getInputType3() {
            return inputTypes[2];
        }
    }
}
