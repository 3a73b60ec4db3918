package com.vmops.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Generated;
import org.hibernate.annotations.GenerationTime;
import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import com.vmops.utils.CryptoUtils;

/**
 * A person who logs in to the portal, member of a tenant. The e-mail is stored encrypted, the password as a
 * hash; the authorities come from the user's profile. The tenant and, once saved, the username cannot change.
 */
@Entity
@Table(name = "users")
public class User implements EntityBase, Customizable, UserDetails, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final String NAME_PATTERN = "[\\p{L} .'!-]*";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "source_channel_id")
    private Channel sourceChannel;

    @Pattern(regexp = NAME_PATTERN)
    @Column(name = "first_name")
    private String firstName;

    @Pattern(regexp = NAME_PATTERN)
    @Column(name = "last_name")
    private String lastName;

    @NotEmpty
    @Column(name = "email")
    private String cryptedEmail;

    @Column(name = "username", nullable = false, unique = true)
    private String username;

    @Column(name = "password")
    private String password;

    @Transient
    private String clearPassword;

    @Pattern(regexp = "[0-9 ()-]*")
    @Column(name = "phone")
    private String phone;

    @Column(name = "time_zone")
    private String timeZone;

    @Column(name = "locale")
    private Locale locale;

    @Column(name = "title")
    private String title;

    @Column(name = "param", nullable = false)
    private String param = UUID.randomUUID().toString();

    @ManyToOne
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @ManyToOne
    @JoinColumn(name = "profile_id")
    private Profile profile;

    @Valid
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "address_id")
    private Address address;

    @Column(name = "enabled")
    private boolean enabled;

    @Column(name = "locked")
    private boolean locked;

    @Column(name = "email_verified")
    private boolean emailVerified;

    @ManyToOne
    @JoinColumn(name = "created_by", nullable = false)
    private User createdBy;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at", nullable = false)
    private Date createdAt = new Date();

    /** Stamped by the database on insert and on every update. */
    @Generated(GenerationTime.ALWAYS)
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at", insertable = false, updatable = false)
    private Date updatedAt;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "removed")
    private Date removed;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "cloud_account_id")
    private CloudAccount cloudAccount;

    @Column(name = "sfdc_id")
    private String sfdcId;

    @Column(name = "trial")
    private boolean trial;

    @Transient
    private User updatedBy;

    @Transient
    private BigDecimal currentUsage;

    @Transient
    private BigDecimal oldUsage;

    public User() {
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setCurrentUsage(BigDecimal currentUsage) {
        this.currentUsage = currentUsage;
    }

    public void setOldUsage(BigDecimal oldUsage) {
        this.oldUsage = oldUsage;
    }

    public User(String firstName, String lastName, String email, String username, String clearPassword,
            String phone, String timeZone, Tenant tenant, Profile profile, User createdBy) {
        this.firstName = firstName;
        this.lastName = lastName;
        setEmail(email);
        this.username = username;
        if (clearPassword != null) {
            setClearPassword(clearPassword);
        }
        this.phone = phone;
        this.timeZone = timeZone;
        this.tenant = tenant;
        this.profile = profile;
        this.createdBy = createdBy;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return the plain e-mail address
     */
    @NotEmpty
    @Size(min = 6, max = 255)
    @Pattern(regexp = "[A-Za-z0-9_+.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+")
    public String getEmail() {
        return CryptoUtils.decrypt(cryptedEmail, CryptoUtils.keyGenerationSeed);
    }

    public void setEmail(String email) {
        this.cryptedEmail = CryptoUtils.encrypt(email, CryptoUtils.keyGenerationSeed);
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * @throws IllegalArgumentException when the user is saved and the name differs
     */
    public void setUsername(String username) {
        if (id != null && this.username != null && !this.username.equals(username)) {
            throw new IllegalArgumentException("The username of " + this.username + " cannot change");
        }
        this.username = username;
    }

    /**
     * @return the password hash
     */
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password hash as is.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the clear password given to this instance, "" when none (e.g. a loaded user)
     */
    public String getClearPassword() {
        return clearPassword == null ? "" : clearPassword;
    }

    /**
     * Sets and hashes a new password.
     *
     * @throws IllegalArgumentException unless the password has an upper-case letter, a lower-case letter and a digit
     */
    public void setClearPassword(String clearPassword) {
        if (clearPassword == null || !clearPassword.matches(".*[A-Z].*") || !clearPassword.matches(".*[a-z].*")
                || !clearPassword.matches(".*[0-9].*")) {
            throw new IllegalArgumentException("The password is too weak");
        }
        this.clearPassword = clearPassword;
        this.password = CryptoUtils.sha256(clearPassword);
    }

    /**
     * @return true when the clear password matches the stored hash
     */
    public boolean authenticate(String clear) {
        return clear != null && password != null && password.equals(CryptoUtils.sha256(clear));
    }

    /**
     * @param time the generation time in milliseconds
     * @return an authorization token of this user for that time
     */
    public String getAuthorization(long time) {
        return CryptoUtils.sha256(username + ":" + password + ":" + time);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return the user's preferred locale, or null when none is set
     */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParam() {
        return param;
    }

    public Tenant getTenant() {
        return tenant;
    }

    /**
     * @throws IllegalArgumentException when the user already belongs to another tenant
     */
    public void setTenant(Tenant tenant) {
        if (this.tenant != null && !this.tenant.equals(tenant)) {
            throw new IllegalArgumentException("User " + username + " cannot move to another tenant");
        }
        this.tenant = tenant;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public CloudAccount getCloudAccount() {
        return cloudAccount;
    }

    public void setCloudAccount(CloudAccount cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    public String getSfdcId() {
        return sfdcId;
    }

    public void setSfdcId(String sfdcId) {
        this.sfdcId = sfdcId;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return !locked;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    /**
     * @return the authorities of the user's profile
     */
    @Override
    public Collection<GrantedAuthority> getAuthorities() {
        if (profile == null) {
            return new ArrayList<GrantedAuthority>();
        }
        return profile.getAuthorities();
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getRemoved() {
        return removed;
    }

    public void setRemoved(Date removed) {
        this.removed = removed;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof User)) {
            return false;
        }
        return Objects.equals(getUsername(), ((User) obj).getUsername());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getUsername());
    }

    @Override
    public String toString() {
        return "User[" + username + "]";
    }

    public Channel getSourceChannel() {
        return sourceChannel;
    }

    public void setSourceChannel(Channel sourceChannel) {
        this.sourceChannel = sourceChannel;
    }
}
