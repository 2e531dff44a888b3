/*
 * Holds one SIP account as public fields with defaults and converts it to and from a database row.
 * The Cursor constructor reads each column by name when the cursor has it and otherwise keeps the
 * field's default. getDbContentValues writes every field but id under the same names, and
 * SipProfileProvider builds its table columns from the keys of a fresh instance's ContentValues,
 * so a new field must appear in both methods to be stored and read back.
 */
package com.zennolix.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A local SIP account, one row of the accounts table of {@link SipProfileProvider}. The column
 * names are the field names.
 */
public class SipProfile {
    /**
     * Same authority that SipProfileProvider's matcher registers, so the uris below reach that
     * provider.
     */
    public static final String AUTHORITY = "com.zennolix.accounts";
    public static final String ACCOUNTS_TABLE_NAME = "accounts";
    public static final String ACCOUNTS_STATUS_TABLE_NAME = "accounts_status";
    /** Every account; used for insert and for list queries. */
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNTS_TABLE_NAME);
    /** Base of one account's uri (append the id); used alone it stands for all accounts. */
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNTS_TABLE_NAME + "/");
    /** Notified whenever an account changes, so status views can refresh. */
    public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNTS_STATUS_TABLE_NAME);

    /**
     * Primary key of the accounts table, assigned by SQLite; getDbContentValues leaves it out so
     * inserts get a new id.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_ACC_ID = "acc_id";
    public static final String FIELD_USERNAME = "username";

    /**
     * Stays -1 for a profile built without a row, and the Cursor constructor keeps -1 when the
     * cursor has no id column or a NULL there; AUTOINCREMENT ids start at 1.
     */
    public long id = -1L;
    public String display_name = "";
    public String wizard = "";
    /**
     * Boolean fields go to the database as 1 or 0 and come back true only for exactly 1.
     */
    public boolean active = false;
    /**
     * First key of the provider's default sort order, so lower values list first.
     */
    public int priority = 100;
    public Integer transport = 0;
    public String default_uri_scheme = "sip";
    public String acc_id = "";
    public String reg_uri = "";
    public int use_srtp = -1;
    public int use_zrtp = -1;
    public String realm = "";
    public String username = "";
    public String data = "";
    public String scheme = "";
    public int datatype = 0;
    public boolean initial_auth = false;
    public String auth_algo = "";
    public int publish_enabled = 0;
    public int reg_timeout = 900;
    public int reg_delay_before_refresh = -1;
    public int contact_rewrite_method = 2;
    public boolean allow_contact_rewrite = true;
    public boolean allow_via_rewrite = false;
    public boolean allow_sdp_nat_rewrite = false;
    public String force_contact = "";
    /**
     * The only field whose default is null; getDbContentValues stores it as SQL NULL.
     */
    public String proxies = null;
    public String vm_nbr = "";
    public boolean mwi_enabled = true;
    public int try_clean_registers = 1;
    public boolean use_rfc5626 = true;
    public String rfc5626_instance_id = "";
    public String rfc5626_reg_id = "";
    public int vid_in_auto_show = -1;
    public int vid_out_auto_transmit = -1;
    public int rtp_port = -1;
    public String rtp_bound_addr = "";
    public String rtp_public_addr = "";
    public int rtp_enable_qos = -1;
    public int rtp_qos_dscp = -1;
    public int sip_stun_use = -1;
    public int media_stun_use = -1;
    public int ice_cfg_use = -1;
    public int ice_cfg_enable = 0;
    public int turn_cfg_use = -1;
    public int turn_cfg_enable = 0;
    public String turn_cfg_server = "";
    public String turn_cfg_user = "";
    public String turn_cfg_password = "";
    public int ipv6_media_use = 0;

    /**
     * All fields keep their defaults; SipProfileProvider uses such an instance to learn the column
     * names.
     */
    public SipProfile() {
    }

    /** Reads the columns the cursor holds; the others keep their defaults. */
    public SipProfile(Cursor c) {
        // Each read goes by column name, so a query with a narrow projection fills only the
        // projected fields and leaves the rest at their defaults.
        id = getLong(c, FIELD_ID, id);
        display_name = getString(c, "display_name", display_name);
        wizard = getString(c, "wizard", wizard);
        // The default is passed as 1 or 0 and the result is compared with 1, so a stored 2 reads
        // as false while a missing column keeps the current value.
        active = getInt(c, "active", active ? 1 : 0) == 1;
        priority = getInt(c, "priority", priority);
        // getInt returns an int that is boxed into the Integer field; the default is unboxed from
        // the field's initial 0.
        transport = getInt(c, "transport", transport);
        default_uri_scheme = getString(c, "default_uri_scheme", default_uri_scheme);
        acc_id = getString(c, FIELD_ACC_ID, acc_id);
        reg_uri = getString(c, "reg_uri", reg_uri);
        use_srtp = getInt(c, "use_srtp", use_srtp);
        use_zrtp = getInt(c, "use_zrtp", use_zrtp);
        realm = getString(c, "realm", realm);
        username = getString(c, FIELD_USERNAME, username);
        data = getString(c, "data", data);
        scheme = getString(c, "scheme", scheme);
        datatype = getInt(c, "datatype", datatype);
        initial_auth = getInt(c, "initial_auth", initial_auth ? 1 : 0) == 1;
        auth_algo = getString(c, "auth_algo", auth_algo);
        publish_enabled = getInt(c, "publish_enabled", publish_enabled);
        reg_timeout = getInt(c, "reg_timeout", reg_timeout);
        reg_delay_before_refresh = getInt(c, "reg_delay_before_refresh", reg_delay_before_refresh);
        contact_rewrite_method = getInt(c, "contact_rewrite_method", contact_rewrite_method);
        allow_contact_rewrite = getInt(c, "allow_contact_rewrite", allow_contact_rewrite ? 1 : 0) == 1;
        allow_via_rewrite = getInt(c, "allow_via_rewrite", allow_via_rewrite ? 1 : 0) == 1;
        allow_sdp_nat_rewrite = getInt(c, "allow_sdp_nat_rewrite", allow_sdp_nat_rewrite ? 1 : 0) == 1;
        force_contact = getString(c, "force_contact", force_contact);
        // getString does not check isNull, so a NULL proxies cell gives whatever the cursor's
        // getString returns rather than the default.
        proxies = getString(c, "proxies", proxies);
        vm_nbr = getString(c, "vm_nbr", vm_nbr);
        mwi_enabled = getInt(c, "mwi_enabled", mwi_enabled ? 1 : 0) == 1;
        try_clean_registers = getInt(c, "try_clean_registers", try_clean_registers);
        use_rfc5626 = getInt(c, "use_rfc5626", use_rfc5626 ? 1 : 0) == 1;
        rfc5626_instance_id = getString(c, "rfc5626_instance_id", rfc5626_instance_id);
        rfc5626_reg_id = getString(c, "rfc5626_reg_id", rfc5626_reg_id);
        vid_in_auto_show = getInt(c, "vid_in_auto_show", vid_in_auto_show);
        vid_out_auto_transmit = getInt(c, "vid_out_auto_transmit", vid_out_auto_transmit);
        rtp_port = getInt(c, "rtp_port", rtp_port);
        rtp_bound_addr = getString(c, "rtp_bound_addr", rtp_bound_addr);
        rtp_public_addr = getString(c, "rtp_public_addr", rtp_public_addr);
        rtp_enable_qos = getInt(c, "rtp_enable_qos", rtp_enable_qos);
        rtp_qos_dscp = getInt(c, "rtp_qos_dscp", rtp_qos_dscp);
        sip_stun_use = getInt(c, "sip_stun_use", sip_stun_use);
        media_stun_use = getInt(c, "media_stun_use", media_stun_use);
        ice_cfg_use = getInt(c, "ice_cfg_use", ice_cfg_use);
        ice_cfg_enable = getInt(c, "ice_cfg_enable", ice_cfg_enable);
        turn_cfg_use = getInt(c, "turn_cfg_use", turn_cfg_use);
        turn_cfg_enable = getInt(c, "turn_cfg_enable", turn_cfg_enable);
        turn_cfg_server = getString(c, "turn_cfg_server", turn_cfg_server);
        turn_cfg_user = getString(c, "turn_cfg_user", turn_cfg_user);
        turn_cfg_password = getString(c, "turn_cfg_password", turn_cfg_password);
        ipv6_media_use = getInt(c, "ipv6_media_use", ipv6_media_use);
    }

    /** Every column but the id, which the database assigns. */
    public ContentValues getDbContentValues() {
        // Each key put here becomes a column of the accounts table that SipProfileProvider
        // creates, so a field left out here has no column.
        ContentValues cv = new ContentValues();
        cv.put("display_name", display_name);
        cv.put("wizard", wizard);
        // ContentValues keeps the Boolean, and SQLite binds it as 1 or 0, which the Cursor
        // constructor reads back with == 1.
        cv.put("active", active);
        cv.put("priority", priority);
        cv.put("transport", transport);
        cv.put("default_uri_scheme", default_uri_scheme);
        cv.put(FIELD_ACC_ID, acc_id);
        cv.put("reg_uri", reg_uri);
        cv.put("use_srtp", use_srtp);
        cv.put("use_zrtp", use_zrtp);
        cv.put("realm", realm);
        cv.put(FIELD_USERNAME, username);
        cv.put("data", data);
        cv.put("scheme", scheme);
        cv.put("datatype", datatype);
        cv.put("initial_auth", initial_auth);
        cv.put("auth_algo", auth_algo);
        cv.put("publish_enabled", publish_enabled);
        cv.put("reg_timeout", reg_timeout);
        cv.put("reg_delay_before_refresh", reg_delay_before_refresh);
        cv.put("contact_rewrite_method", contact_rewrite_method);
        cv.put("allow_contact_rewrite", allow_contact_rewrite);
        cv.put("allow_via_rewrite", allow_via_rewrite);
        cv.put("allow_sdp_nat_rewrite", allow_sdp_nat_rewrite);
        cv.put("force_contact", force_contact);
        // proxies may be null; put stores a NULL cell.
        cv.put("proxies", proxies);
        cv.put("vm_nbr", vm_nbr);
        cv.put("mwi_enabled", mwi_enabled);
        cv.put("try_clean_registers", try_clean_registers);
        cv.put("use_rfc5626", use_rfc5626);
        cv.put("rfc5626_instance_id", rfc5626_instance_id);
        cv.put("rfc5626_reg_id", rfc5626_reg_id);
        cv.put("vid_in_auto_show", vid_in_auto_show);
        cv.put("vid_out_auto_transmit", vid_out_auto_transmit);
        cv.put("rtp_port", rtp_port);
        cv.put("rtp_bound_addr", rtp_bound_addr);
        cv.put("rtp_public_addr", rtp_public_addr);
        cv.put("rtp_enable_qos", rtp_enable_qos);
        cv.put("rtp_qos_dscp", rtp_qos_dscp);
        cv.put("sip_stun_use", sip_stun_use);
        cv.put("media_stun_use", media_stun_use);
        cv.put("ice_cfg_use", ice_cfg_use);
        cv.put("ice_cfg_enable", ice_cfg_enable);
        cv.put("turn_cfg_use", turn_cfg_use);
        cv.put("turn_cfg_enable", turn_cfg_enable);
        cv.put("turn_cfg_server", turn_cfg_server);
        cv.put("turn_cfg_user", turn_cfg_user);
        cv.put("turn_cfg_password", turn_cfg_password);
        cv.put("ipv6_media_use", ipv6_media_use);
        return cv;
    }

    /**
     * getColumnIndex gives -1 when the cursor lacks the column, which is how a partial projection
     * keeps defaults.
     */
    private static String getString(Cursor c, String column, String def) {
        int i = c.getColumnIndex(column);
        return i < 0 ? def : c.getString(i);
    }

    private static int getInt(Cursor c, String column, int def) {
        int i = c.getColumnIndex(column);
        // A NULL cell also keeps the default: a row with NULL priority reads as 100.
        return i < 0 || c.isNull(i) ? def : c.getInt(i);
    }

    /**
     * Same rule as getInt, for the 64-bit id.
     */
    private static long getLong(Cursor c, String column, long def) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? def : c.getLong(i);
    }
}
