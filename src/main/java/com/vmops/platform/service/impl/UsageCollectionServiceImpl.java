/*
 * Pages through usage rows, one batch per call. collect opens one connection each to the usage,
 * cloud and portal databases and reads up to BATCH_SIZE rows after the marker. For each row,
 * toUsageData resolves the account and its portal owner, then adds type-specific attributes
 * through addVmAttributes or addVolumeAttributes. The caller passes the returned marker into the
 * next call until the list comes back empty.
 */
package com.vmops.platform.service.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.vmops.adapter.cloudstack.utils.TemplateUtils;
import com.vmops.adapter.cloudstack.utils.TemplateUtils.TEMPLATE_ATTRIBUTE;
import com.vmops.config.Configuration;
import com.vmops.platform.exception.UsageCollectionException;
import com.vmops.platform.model.UsageData;
import com.vmops.platform.model.UsageDataCollection;
import com.vmops.platform.model.UsageType;
import com.vmops.platform.service.UsageCollectionService;

/**
 * Collects usage from the cloud_usage table of a CloudStack 3.0.5 usage database, in order of the row id (the
 * marker). Each record is attributed to the portal user whose cloud account (cloud_accounts, holder type 4 = user)
 * is the record's CloudStack account, and carries the details its type needs from the cloud database. Every
 * database is read through a connection of its own, so committed data is seen whatever transaction the caller is in.
 */
public class UsageCollectionServiceImpl implements UsageCollectionService {

    private static final Logger logger = Logger.getLogger(UsageCollectionServiceImpl.class);

    /**
     * At most this many rows are returned per call; the value is concatenated into the SQL LIMIT
     * clause.
     */
    private static final int BATCH_SIZE = 10;

    private static final int USER_HOLDER = 4;

    private DataSource usageDataSource;

    private DataSource cloudDataSource;

    private DataSource portalDataSource;

    private Configuration config;

    public void setUsageDataSource(DataSource usageDataSource) {
        this.usageDataSource = usageDataSource;
    }

    public void setCloudDataSource(DataSource cloudDataSource) {
        this.cloudDataSource = cloudDataSource;
    }

    public void setPortalDataSource(DataSource portalDataSource) {
        this.portalDataSource = portalDataSource;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }

    @Override
    public UsageDataCollection collect(String lastMarker, Date upTo) throws UsageCollectionException {
        UsageDataCollection collection = new UsageDataCollection();
        // Because the collection starts with the given marker, an empty batch returns it
        // unchanged, so a later call resumes from the same point.
        collection.setLastMarker(lastMarker);
        Connection usage = null;
        Connection cloud = null;
        Connection portal = null;
        try {
            usage = usageDataSource.getConnection();
            cloud = cloudDataSource.getConnection();
            portal = portalDataSource.getConnection();
            PreparedStatement statement = usage.prepareStatement("SELECT id, account_id, usage_type, vm_instance_id,"
                    + " offering_id, template_id, usage_id FROM cloud_usage WHERE id > ? AND end_date <= ?"
                    + " ORDER BY id LIMIT " + BATCH_SIZE);
            // The marker must be a decimal row id. A non-numeric one throws NumberFormatException,
            // which is not wrapped in UsageCollectionException.
            statement.setLong(1, Long.parseLong(lastMarker));
            statement.setTimestamp(2, new Timestamp(upTo.getTime()));
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                collection.getUsageDataList().add(toUsageData(rs, cloud, portal));
                // Rows come in id order, so the marker ends on the highest id read: after marker 0
                // with rows 3, 8 and 15 it becomes 15, and the next call reads ids above 15.
                collection.setLastMarker(rs.getString("id"));
            }
            statement.close();
        } catch (SQLException e) {
            // Any SQL failure aborts the whole batch and discards the records already converted;
            // no new marker is returned, so the caller can retry from lastMarker.
            throw new UsageCollectionException("Usage collection after marker " + lastMarker + " failed", e);
        } finally {
            // Connections are closed in reverse order of opening. close logs its own failure
            // instead of throwing, so one failed close does not leave the others open.
            close(portal);
            close(cloud);
            close(usage);
        }
        logger.debug("Collected " + collection.getUsageDataList().size() + " usage records after marker " + lastMarker);
        return collection;
    }

    private UsageData toUsageData(ResultSet row, Connection cloud, Connection portal) throws SQLException {
        String accountUuid = queryString(cloud, "SELECT uuid FROM account WHERE id = ?", row.getString("account_id"));
        Long userId = null;
        Long tenantId = null;
        // The account uuid is the join key into the portal. If it is null, or no user holds that
        // account, userId and tenantId stay null; only the first matching row is used.
        PreparedStatement holder = portal.prepareStatement("SELECT u.id, u.tenant_id FROM cloud_accounts ca"
                + " JOIN users u ON u.id = ca.target_id WHERE ca.target_type = " + USER_HOLDER
                + " AND ca.cloud_stack_account_id = ?");
        holder.setString(1, accountUuid);
        ResultSet rs = holder.executeQuery();
        if (rs.next()) {
            userId = rs.getLong(1);
            tenantId = rs.getLong(2);
        }
        holder.close();

        // fromCode returns null for unlisted codes, and such a record then carries only
        // accountUuid.
        UsageType type = UsageType.fromCode(row.getInt("usage_type"));
        UsageData data = new UsageData(type, row.getString("id"), tenantId, userId);
        data.addAttribute("accountUuid", accountUuid);
        if (type == UsageType.RUNNING_VM || type == UsageType.ALLOCATED_VM) {
            addVmAttributes(data, row, cloud);
        } else if (type == UsageType.VOLUME) {
            addVolumeAttributes(data, row.getString("usage_id"), cloud);
        }
        return data;
    }

    private void addVmAttributes(UsageData data, ResultSet row, Connection cloud) throws SQLException {
        String vmId = row.getString("vm_instance_id");
        String offeringId = row.getString("offering_id");
        data.addAttribute("vmInstanceId", vmId);
        data.addAttribute("offeringId", offeringId);
        // If a look-up finds no row, the attribute is still added with a null value. The
        // exceptions are cpu and ramSize, which are added only when the offering exists.
        data.addAttribute("hypervisorType",
                queryString(cloud, "SELECT hypervisor_type FROM vm_instance WHERE id = ?", vmId));
        PreparedStatement offering = cloud.prepareStatement("SELECT cpu, ram_size FROM service_offering WHERE id = ?");
        offering.setString(1, offeringId);
        ResultSet rs = offering.executeQuery();
        if (rs.next()) {
            data.addAttribute("cpu", rs.getString("cpu"));
            data.addAttribute("ramSize", rs.getString("ram_size"));
        }
        offering.close();
        String templateUuid = queryString(cloud, "SELECT uuid FROM vm_template WHERE id = ?",
                row.getString("template_id"));
        data.addAttribute("templateUuid", templateUuid);
        // Template details come from TemplateUtils with this service's Configuration; only the
        // IS_ISO flag and the effective template id are read from the map.
        Map<TEMPLATE_ATTRIBUTE, String> template = TemplateUtils.getTemplateDetails(templateUuid, config);
        String isIso = template.get(TEMPLATE_ATTRIBUTE.IS_ISO);
        data.addAttribute("isIso", isIso);
        // The effective id is stored under one of two names: effectiveIsoId when isIso parses as
        // true, otherwise effectiveTemplateId. A missing flag also gives effectiveTemplateId,
        // since parseBoolean(null) is false.
        data.addAttribute(Boolean.parseBoolean(isIso) ? "effectiveIsoId" : "effectiveTemplateId",
                template.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID));
    }

    private void addVolumeAttributes(UsageData data, String volumeId, Connection cloud) throws SQLException {
        // The usage_id value is stored as volumeUuid unchanged and is also used as the volumes id
        // in the queries below.
        data.addAttribute("volumeUuid", volumeId);
        PreparedStatement statement = cloud.prepareStatement("SELECT spd.name FROM volumes v, storage_pool_details spd"
                + " WHERE spd.pool_id = v.pool_id AND v.id = ?");
        statement.setString(1, volumeId);
        ResultSet rs = statement.executeQuery();
        List<String> tags = new ArrayList<String>();
        while (rs.next()) {
            tags.add(rs.getString(1));
        }
        statement.close();
        // Names of the storage pool details for the volume's pool, joined by commas in query
        // order; no detail gives an empty string.
        data.addAttribute("volumeTags", StringUtils.join(tags, ","));
        String volumeType = queryString(cloud, "SELECT volume_type FROM volumes WHERE id = ?", volumeId);
        // true only for a volume type of ROOT in any letter case; a missing volume gives false.
        data.addAttribute("isRootVolume", String.valueOf("ROOT".equalsIgnoreCase(volumeType)));
    }

    /**
     * @return the first column of the first row of the query with one parameter, or null if no row
     */
    private String queryString(Connection connection, String sql, String parameter) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            statement.setString(1, parameter);
            ResultSet rs = statement.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            statement.close();
        }
    }

    /**
     * A null connection is one that was never opened because an earlier getConnection failed.
     */
    private void close(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            logger.warn("Closing a usage connection failed", e);
        }
    }
}
