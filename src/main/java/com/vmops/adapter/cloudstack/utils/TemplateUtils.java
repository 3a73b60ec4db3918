package com.vmops.adapter.cloudstack.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import com.vmops.config.Configuration;

/**
 * Maps a cloud template or ISO to the portal product it is sold as: the template itself, or the nearest template it
 * was derived from (vm_template.source_template_id), whose uuid is a product item id. Templates are looked up by
 * uuid. Static, so the data sources are held in static fields, set by a bean of this class.
 */
public class TemplateUtils {

    /**
     * Keys of the map returned by the lookups.
     */
    public enum TEMPLATE_ATTRIBUTE {
        /** the item id of the product template, or "-1" when none matches */
        EFFECTIVE_TEMPLATE_ID,
        /** "true" when the template itself is an ISO */
        IS_ISO,
        /** "true" when no product template matches */
        IS_USER_DEFINED
    }

    /**
     * Serves both as the id reported when no product template matches and as the test for
     * IS_USER_DEFINED, so the two stay in step.
     */
    private static final String NO_TEMPLATE = "-1";

    /**
     * Static so the static lookups can reach it. A bean must set both sources before any lookup,
     * or the lookup fails with NullPointerException.
     */
    private static DataSource cloudDataSource;

    private static DataSource portalDataSource;

    /**
     * @param dataSource the cloud platform's database, holding vm_template
     */
    public void setCloudDataSource(DataSource dataSource) {
        cloudDataSource = dataSource;
    }

    /**
     * @param dataSource the portal's database, holding product_items
     */
    public void setPortalDataSource(DataSource dataSource) {
        portalDataSource = dataSource;
    }

    /**
     * @param templateUuid uuid of the template or ISO
     * @param config the portal configuration (not needed by this lookup)
     * @return the same map as {@link #getTemplateData(String)}
     */
    public static Map<TEMPLATE_ATTRIBUTE, String> getTemplateDetails(String templateUuid, Configuration config)
            throws SQLException {
        return getTemplateData(templateUuid);
    }

    /**
     * @param templateUuid uuid of the template or ISO
     * @return its effective template id, whether it is an ISO and whether it is user defined
     */
    public static Map<TEMPLATE_ATTRIBUTE, String> getTemplateData(String templateUuid) throws SQLException {
        String effectiveId = NO_TEMPLATE;
        boolean iso = false;
        // Both connections are opened first and closed in the finally block, even when a lookup
        // throws.
        Connection cloud = cloudDataSource.getConnection();
        Connection portal = portalDataSource.getConnection();
        try {
            String[] template = findTemplate(cloud, "uuid", templateUuid);
            if (template != null) {
                // Only the starting template decides IS_ISO, never one it was derived from.
                iso = "ISO".equalsIgnoreCase(template[1]);
            }
            // Walks up source_template_id until a template's uuid is a product item id. Example:
            // template a derived from b, whose uuid is an item id, gives b.
            while (template != null) {
                if (isProductItem(portal, template[0])) {
                    effectiveId = template[0];
                    break;
                }
                // Parents are looked up by id, not uuid. A null source ends the walk with no
                // match.
                template = template[2] == null ? null : findTemplate(cloud, "id", template[2]);
            }
        } finally {
            portal.close();
            cloud.close();
        }
        Map<TEMPLATE_ATTRIBUTE, String> data = new HashMap<TEMPLATE_ATTRIBUTE, String>();
        data.put(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID, effectiveId);
        data.put(TEMPLATE_ATTRIBUTE.IS_ISO, String.valueOf(iso));
        // Also true when the uuid matches no template at all.
        data.put(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED, String.valueOf(NO_TEMPLATE.equals(effectiveId)));
        return data;
    }

    /**
     * @return uuid, format and source_template_id of the template whose column equals value, or null
     */
    private static String[] findTemplate(Connection cloud, String column, String value) throws SQLException {
        // The column is written into the SQL text, so pass only a vm_template column name; the
        // value is bound. Only the first matching row is read.
        PreparedStatement statement = cloud.prepareStatement(
                "SELECT uuid, format, source_template_id FROM vm_template WHERE " + column + " = ?");
        try {
            statement.setString(1, value);
            ResultSet rs = statement.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return new String[] {rs.getString("uuid"), rs.getString("format"), rs.getString("source_template_id")};
        } finally {
            statement.close();
        }
    }

    private static boolean isProductItem(Connection portal, String itemId) throws SQLException {
        // Any matching row counts; how many match is not looked at.
        PreparedStatement statement = portal.prepareStatement("SELECT id FROM product_items WHERE item_id = ?");
        try {
            statement.setString(1, itemId);
            return statement.executeQuery().next();
        } finally {
            statement.close();
        }
    }
}
