/*
 * Tests reading and updating account types through the service against seed data that holds five
 * types. Lookups by id, by name and of the default registered type are checked against entries
 * from the full list. Updates change a type's maximum users or its credit exposure entries, and
 * the type is then read back. The cleanup after each test clears the ACL cache and the recorded
 * events.
 */
package service;

import com.vmops.model.AccountType;
import com.vmops.model.AccountTypeCreditExposure;
import com.vmops.service.AccountTypeService;
import com.vmops.service.CurrencyValueService;
import com.vmops.service.UserService;

import common.ServiceTestsBase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.acls.domain.EhCacheBasedAclCache;

public class AccountTypeServiceTest extends ServiceTestsBase {

  @Autowired
  AccountTypeService service;

  @Autowired
  CurrencyValueService currencyValueService;

  @Autowired
  EhCacheBasedAclCache aclCache;
  
  @Autowired
  UserService userService;

  
  /**
   * Replaces the base cleanup, so only the ACL cache and the event listener's recorded events are
   * cleared after each test.
   */
  @Override
  @After
  public void cleanup() {
      aclCache.clearCache();
      this.eventListener.getEvents().clear();
  }
  
  @Test
  public void testGetAllAccounttypes() throws Exception {
    List<AccountType> accountTypes = service.getAccountTypes();
    // The count of five matches the seed data; every other test here repeats this check before
    // relying on list positions.
    Assert.assertEquals(5, accountTypes.size());
  }

  @Test
  public void testLocateAccountTypeById() throws Exception {
    // check if alll account types are there
    List<AccountType> accountTypes = service.getAccountTypes();
    Assert.assertEquals(5, accountTypes.size());
    //check  if the names of the locate method gives the same name
    AccountType testAccount = accountTypes.get(0);
    String testAccountName = testAccount.getName();
    String testAccountId = testAccount.getId().toString();
    // The id is passed as a string, so the service takes the string form of the numeric id.
    AccountType testAccountFromService = service.locateAccountTypeById(testAccountId);
    Assert.assertEquals(testAccountName, testAccountFromService.getName());
  }

  @Test
  public void testLocateDefaultRegisteredAccountType() throws Exception {
    // check if all account type are there
    List<AccountType> accountTypesLst = service.getAccountTypes();
    Assert.assertEquals(5, accountTypesLst.size());
    // Save the id and name of the default registered account type
    String defRegAccTypeName = null;
    Long defRegAccTypeId = null;
    // If more than one type is flagged, the last one in list order is kept; if none is, both
    // values stay null.
    for (AccountType accType : accountTypesLst) {
      if (accType.isDefaultRegistered()) {
          defRegAccTypeName = accType.getName();
          defRegAccTypeId = accType.getId();
      }
    }
    //check if the id and name of the default registered account type are the same found
    AccountType defRegAccType = service.locateDefaultRegisteredAccountType();
    // When the service returns null, no assertion runs and the test passes without comparing
    // anything.
    if(null != defRegAccType){
       Assert.assertEquals(defRegAccTypeName, defRegAccType.getName());
       Assert.assertEquals(defRegAccTypeId, defRegAccType.getId());
    }
    
  }
  
  @Test
  public void testLocateAccountTypeByName() throws Exception {
      // check if alll account types are there
      List<AccountType> accountTypesLst = service.getAccountTypes();
      Assert.assertEquals(5, accountTypesLst.size());
      
      String accTypeName = accountTypesLst.get(0).getName();
      Long accTypeId = accountTypesLst.get(0).getId();
      AccountType testAccType = service.locateAccountTypeName(accTypeName);
      Assert.assertEquals(accTypeName, testAccType.getName()); 
      Assert.assertEquals(accTypeId, testAccType.getId());
   
  }
  
  @Test
  public void testUpdate() throws Exception {
    // check if all account types are there
    List<AccountType> accountTypes = service.getAccountTypes();
    Assert.assertEquals(5, accountTypes.size());
    AccountType testAccount = accountTypes.get(0);
    String testAccountId = testAccount.getId().toString();
    long testMaxUsers = 10L;
    //check if the old value of maxUsers is same
    long maxUsers = testAccount.getMaxUsers();
    // The first type starts with -1 as its maximum users value, so the test depends on that seed
    // value.
    Assert.assertEquals(-1L, maxUsers);
    //change the value of max users and save
    testAccount.setMaxUsers(testMaxUsers);
    // The same instance fetched from the list is changed and passed back, then the type is fetched
    // again by id to confirm the stored value.
    service.update(testAccount);
    //check if the new values of accountType maxusers are same
    AccountType testAccountFromService = service.locateAccountTypeById(testAccountId);
    long newMaxUsers = testAccountFromService.getMaxUsers();
    Assert.assertEquals(testMaxUsers, newMaxUsers); 
    
  }

  @Test
  public void testUpdateCreditExposure() {
      List<AccountType> accountTypes = service.getAccountTypes();
      Assert.assertEquals(5, accountTypes.size());
      AccountType oldAccountType = accountTypes.get(1);
      // Every credit exposure of the second type is set to ten; if the type has none, both this
      // loop and the checks below do nothing.
      for (AccountTypeCreditExposure ce : oldAccountType.getAccountTypeCreditExposureList()) {
          ce.setCreditExposureLimit(BigDecimal.TEN);
      }
      service.update(oldAccountType);
      AccountType testAccountFromService = service.locateAccountTypeById(accountTypes.get(1).getId() + "");
      List<AccountTypeCreditExposure> list = testAccountFromService.getAccountTypeCreditExposureList();
      for (AccountTypeCreditExposure ce : list) {
          Assert.assertEquals(ce.getCreditExposureLimit(), BigDecimal.TEN);
      }      
  }
  
  @Test
  public void testAddCreditExposure() throws Exception {
      // check if all account types are there
      List<AccountType> accountTypes = service.getAccountTypes();
      Assert.assertEquals(5, accountTypes.size());
      AccountType oldAccountType = accountTypes.get(1);
      AccountTypeCreditExposure ace = new AccountTypeCreditExposure();
      ace.setAccountType(oldAccountType);
      ace.setCreatedAt(new Date());
      ace.setCreatedBy(getRootUser());
      ace.setUpdatedAt(new Date());
      ace.setUpdatedBy(getRootUser());
      // The new entry sets only the type, the audit fields and the INR currency, with no limit,
      // and is added to the type's own list so the update carries it.
      ace.setCurrencyValue(currencyValueService.locateBYCurrencyCode("INR"));
      oldAccountType.getAccountTypeCreditExposureList().add(ace);
      service.update(oldAccountType);
      AccountType testAccountFromService = service.locateAccountTypeById(accountTypes.get(1).getId() + "");
      List<AccountTypeCreditExposure> list = testAccountFromService.getAccountTypeCreditExposureList();
      boolean flag = false;
      // The test passes if any entry read back has the INR currency code.
      for (AccountTypeCreditExposure ce : list) {
          if (ce.getCurrencyValue().getCurrencyCode().equals("INR")){
              flag = true;
          }
      }                
      Assert.assertTrue(flag);
  }
}
