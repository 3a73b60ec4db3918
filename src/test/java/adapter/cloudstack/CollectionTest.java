/*
 * Tests usage collection end to end against databases loaded from CSV datasets. The first test's
 * setup loads three datasets (cloud, usage and portal), then pages through the usage collection
 * service and keeps every returned record in a static list. Each test filters that list by usage
 * type and checks record attributes against values read straight from the cloud and portal
 * databases over JDBC. Setup runs once per class because the list and the flag that guards it are
 * static. After all tests, the same three initializers reload their default datasets.
 */
package adapter.cloudstack;

import com.vmops.adapter.cloudstack.utils.TemplateUtils;
import com.vmops.adapter.cloudstack.utils.TemplateUtils.TEMPLATE_ATTRIBUTE;
import com.vmops.platform.exception.UsageCollectionException;
import com.vmops.platform.model.UsageData;
import com.vmops.platform.model.UsageDataCollection;
import com.vmops.platform.model.UsageType;
import com.vmops.platform.service.UsageCollectionService;

import common.DbUnitInitializer;
import common.ServiceTestsBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;

public class CollectionTest extends ServiceTestsBase {

    /**
     * Loads the cloud database that the helpers query for vm_instance, service_offering, volumes
     * and storage_pool_details rows.
     */
    @Autowired
    private DbUnitInitializer dbUnitInitializerCloud;

    /**
     * Loads the usage database whose cloud_usage table testCollectionCount counts.
     */
    @Autowired
    private DbUnitInitializer dbUnitInitializerUsage;

    /**
     * Loads the portal database whose cloud_accounts table maps users to their account ids.
     */
    @Autowired
    private DbUnitInitializer dbUnitInitializer;

    /**
     * JUnit builds a new test instance for each test, while tearDown is static and cannot read
     * instance fields. These static copies, with the two below, let it reach the injected
     * initializers.
     */
    private static DbUnitInitializer dbUnitInitializerCloudOld;

    private static DbUnitInitializer dbUnitInitializerUsageOld;

    private static DbUnitInitializer dbUnitInitializerOld;

    /**
     * Static, so only the first test's setup loads data and collects usage; later instances skip
     * straight to the tests.
     */
    private static Boolean isInitialized = false;

    /**
     * Shared by every test; filled once in setUpDB and only read afterwards.
     */
    private static List<UsageData> usageDataList = new ArrayList<UsageData>();

    @Before
    public final void setUpDB() throws Exception {
        // If collection fails, Assert.fail throws before the flag is set, so the next test's setup
        // repeats the whole load.
        if (!isInitialized) {
            // Kept before the acton datasets are loaded, so tearDown restores the defaults even
            // when the collection below fails.
            dbUnitInitializerCloudOld = dbUnitInitializerCloud;
            dbUnitInitializerUsageOld = dbUnitInitializerUsage;
            dbUnitInitializerOld = dbUnitInitializer;
            // The three populate calls load the acton datasets that the service then reads;
            // collection must come after all three.
            dbUnitInitializerCloud.setDataSetDir(new ClassPathResource("csvdatasetsforacton/cloud/"));
            dbUnitInitializerCloud.populateDatabase();
            dbUnitInitializerUsage.setDataSetDir(new ClassPathResource("csvdatasetsforacton/usage/"));
            dbUnitInitializerUsage.populateDatabase();
            dbUnitInitializer.setDataSetDir(new ClassPathResource("csvdatasetsforacton/portal/"));
            dbUnitInitializer.populateDatabase();

            // The service is looked up by bean name from the application context rather than
            // injected.
            UsageCollectionService usageCollectionService = (UsageCollectionService)applicationContext
                    .getBean("usageCollectionService305");

            try {
                UsageDataCollection usageDataCollection;
                // Collection starts from marker "0". Each later call passes the marker that the
                // previous page returned.
                String lastMarker = "0";
                // Pages until one comes back empty. For example, pages of 3, 2 and 0 records take
                // three calls and leave 5 records in the list. The end date is taken fresh on each
                // call.
                do {
                    usageDataCollection = usageCollectionService.collect(lastMarker, new Date());
                    usageDataList.addAll(usageDataCollection.getUsageDataList());
                    lastMarker = usageDataCollection.getLastMarker();

                } while (usageDataCollection.getUsageDataList() != null
                        && usageDataCollection.getUsageDataList().size() > 0);
            } catch (UsageCollectionException e) {
                Assert.fail();
            }
            isInitialized = true;
        }
    }

    @Test
    public void testCollectionCount() throws SQLException {
        Connection cuConn = dbUnitInitializerUsage.getDataSource().getConnection();
        Statement stmt = cuConn.createStatement();
        ResultSet rs = null;
        String countCloudUsage = "select count(*) as total from cloud_usage";
        stmt.executeQuery(countCloudUsage);
        rs = stmt.getResultSet();
        int cloudUsageCount = 0;
        // count(*) yields one row, so the loop reads the total once.
        while (rs.next()) {
            cloudUsageCount = rs.getInt("total");
        }
        rs.close();
        stmt.close();
        cuConn.close();
        Assert.assertEquals(cloudUsageCount, usageDataList.size());
    }

    @Test
    public void testRunningVMUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.RUNNING_VM) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

                String vmId = usageData.getAttribute("vmInstanceId").getValue();
                String hypervisorType = getHypervisorType(vmId);
                Assert.assertEquals(hypervisorType, usageData.getAttribute("hypervisorType").getValue());

                String cpu = usageData.getAttribute("cpu").getValue();
                String ram = usageData.getAttribute("ramSize").getValue();
                String offeringId = usageData.getAttribute("offeringId").getValue();
                // When no offering row matches, the map is empty and both get calls return null.
                Map<String, String> cpuRamInfo = getCpuAndRamInfo(offeringId);
                Assert.assertEquals(cpuRamInfo.get("cpu"), cpu);
                Assert.assertEquals(cpuRamInfo.get("ramSize"), ram);

                String templateId = usageData.getAttribute("templateUuid").getValue();
                // The template lookup uses the inherited config. Its EFFECTIVE_TEMPLATE_ID is
                // compared to effectiveIsoId when the record is an ISO, and to effectiveTemplateId
                // otherwise.
                Map<TEMPLATE_ATTRIBUTE, String> templateDetail = TemplateUtils.getTemplateDetails(templateId, config);
                // parseBoolean yields true only for "true" in any case. Any other value, null
                // included, takes the template branch.
                if (Boolean.parseBoolean(usageData.getAttribute("isIso").getValue())) {
                    Assert.assertEquals(usageData.getAttribute("effectiveIsoId").getValue(),
                            templateDetail.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID));
                } else {
                    Assert.assertEquals(usageData.getAttribute("effectiveTemplateId").getValue(),
                            templateDetail.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID));
                    System.out.println(usageData.getReferenceId());
                }

            }
        }
    }

    /**
     * Reads the cpu and ram_size of one service_offering row as strings, so they compare directly
     * with the string attributes. The offering id is placed unquoted in the SQL, so it must be a
     * literal the id column accepts. Only the first row is read.
     */
    private Map<String, String> getCpuAndRamInfo(String offeringId) throws SQLException {
        Connection csConn = dbUnitInitializerCloud.getDataSource().getConnection();
        Statement stmt = csConn.createStatement();
        ResultSet rs = null;
        String query = "SELECT cpu, ram_size FROM service_offering WHERE id = " + offeringId;
        stmt.executeQuery(query);
        rs = stmt.getResultSet();
        Map<String, String> retMap = new HashMap<String, String>();
        if (rs.next()) {
            retMap.put("cpu", rs.getString("cpu"));
            retMap.put("ramSize", rs.getString("ram_size"));
        }
        rs.close();
        stmt.close();
        csConn.close();
        return retMap;
    }

    /**
     * Returns the cloud_stack_account_id of the first cloud_accounts row matching target_type 4
     * and this user id, or null when none matches. With no match, the caller's assertion passes
     * only if the record's accountUuid is also null.
     */
    private String getCSAccountId(Long userId) throws SQLException {
        Connection cpConn = dbUnitInitializer.getDataSource().getConnection();
        Statement stmt = cpConn.createStatement();
        ResultSet rs = null;
        String query = "select cloud_stack_account_id from cloud_accounts where target_type=4 and target_id=" + userId;
        stmt.executeQuery(query);
        rs = stmt.getResultSet();
        String csAccountId = null;
        if (rs.next()) {
            csAccountId = rs.getString("cloud_stack_account_id");
        }
        rs.close();
        stmt.close();
        cpConn.close();
        return csAccountId;
    }

    /**
     * Returns the hypervisor_type of the vm_instance row whose id is the given value, or null when
     * none matches. If several rows matched, the loop would keep the last.
     */
    private String getHypervisorType(String vmId) throws SQLException {
        Connection csConn = dbUnitInitializerCloud.getDataSource().getConnection();
        Statement stmt = csConn.createStatement();
        ResultSet rs = null;
        String query = "SELECT hypervisor_type FROM vm_instance WHERE id = " + vmId;
        stmt.executeQuery(query);
        rs = stmt.getResultSet();
        String hypervisorType = null;
        while (rs.next()) {
            hypervisorType = rs.getString("hypervisor_type");
        }
        rs.close();
        stmt.close();
        csConn.close();
        return hypervisorType;
    }

    @Test
    public void testAllocatedVMUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.ALLOCATED_VM) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testIPAddressUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.IP_ADDRESS) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testNWBytesSentUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.NETWORK_BYTES_SENT) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testNWBytesReceivedUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.NETWORK_BYTES_RECEIVED) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testVolumeUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.VOLUME) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);
                String volumeUuid = usageData.getAttribute("volumeUuid").getValue();
                List<String> tags = getVolumeTags(volumeUuid);
                // The tags are joined with commas in the order the query returns them, for example
                // ["a","b"] gives "a,b". The query has no ORDER BY, so the match also depends on
                // row order.
                Assert.assertEquals(usageData.getAttribute("volumeTags").getValue(), StringUtils.join(tags, ","));
                String volumeType = getVolumeType(volumeUuid);
                // The expected flag is "true" only when volume_type equals ROOT in any case:
                // "root" gives "true", and "DATADISK" or null gives "false".
                Assert.assertEquals(usageData.getAttribute("isRootVolume").getValue(),
                        String.valueOf("ROOT".equalsIgnoreCase(volumeType)));

            }
        }
    }

    /**
     * Returns the volume_type of the volumes row with this id, or null when none matches. Only
     * volume_type is read, although instance_id is selected as well.
     */
    private String getVolumeType(String volumeUuid) throws SQLException {
        Connection csConn = dbUnitInitializerCloud.getDataSource().getConnection();
        Statement stmt = csConn.createStatement();
        ResultSet rs = null;
        String query = "SELECT v.instance_id AS vm_instance_id, v.volume_type AS volume_type " + "FROM volumes v "
                + "WHERE v.id=" + volumeUuid;

        stmt.executeQuery(query);
        rs = stmt.getResultSet();
        String volumeType = null;
        while (rs.next()) {
            volumeType = rs.getString("volume_type");
        }
        rs.close();
        stmt.close();
        csConn.close();
        return volumeType;
    }

    /**
     * Joins the volume to storage_pool_details on pool_id and collects each detail name as one
     * tag. A volume with no details yields an empty list.
     */
    private List<String> getVolumeTags(String volumeUuid) throws SQLException {
        Connection csConn = dbUnitInitializerCloud.getDataSource().getConnection();
        Statement stmt = csConn.createStatement();
        ResultSet rs = null;
        String query = "SELECT spd.name tags " + "FROM volumes v, storage_pool_details spd "
                + "WHERE spd.pool_id = v.pool_id AND v.id=" + volumeUuid;

        stmt.executeQuery(query);
        rs = stmt.getResultSet();
        List<String> tags = new ArrayList<String>();
        while (rs.next()) {
            tags.add(rs.getString("tags"));
        }
        rs.close();
        stmt.close();
        csConn.close();
        return tags;
    }

    @Test
    public void testTemplateUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.TEMPLATE) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testIsoUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.ISO) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testSnapshotUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.SNAPSHOT) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testSecurityGroupUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.SECURITY_GROUP) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testNwOfferingUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.NETWORK_OFFERING) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @Test
    public void testVpnUsersUsageCollection() throws SQLException {

        for (UsageData usageData : usageDataList) {
            if (usageData.getType() == UsageType.VPN_USERS) {

                Assert.assertNotNull(usageData.getTenantId());
                Assert.assertNotNull(usageData.getUserId());

                String accId = usageData.getAttribute("accountUuid").getValue();
                String csAccId = getCSAccountId(usageData.getUserId());
                Assert.assertEquals(csAccId, accId);

            }
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {

        dbUnitInitializerCloudOld.setDataSetDir(new ClassPathResource("csvdatasets/cloud/"));
        dbUnitInitializerCloudOld.populateDatabase();
        dbUnitInitializerUsageOld.setDataSetDir(new ClassPathResource("csvdatasets/usage/"));
        dbUnitInitializerUsageOld.populateDatabase();
        dbUnitInitializerOld.setDataSetDir(new ClassPathResource("csvdatasets/portal/"));
        dbUnitInitializerOld.populateDatabase();

    }
}
