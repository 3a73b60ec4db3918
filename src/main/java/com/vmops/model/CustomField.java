package com.vmops.model;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.Any;
import org.hibernate.annotations.AnyMetaDef;
import org.hibernate.annotations.MetaValue;

/**
 * A named value attached to a tenant or a user. The value is stored encrypted, always to the same cipher text
 * for the same value, so that it can be searched.
 */
@Entity
@Table(name = "custom_fields")
public class CustomField implements EntityBase {

    private static final long serialVersionUID = 1L;

    private static final SecretKeySpec KEY = new SecretKeySpec(
            "vmops-portal-key".getBytes(StandardCharsets.UTF_8), "AES");

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "prefix")
    private String prefix;

    @Column(name = "name")
    private String name;

    @Column(name = "value_crypted", length = 1024)
    private String valueCrypted;

    @Any(metaColumn = @Column(name = "customizable_type"), fetch = FetchType.EAGER)
    @AnyMetaDef(idType = "long", metaType = "string", metaValues = {
            @MetaValue(value = "Tenant", targetEntity = Tenant.class),
            @MetaValue(value = "User", targetEntity = User.class) })
    @JoinColumn(name = "customizable_id")
    private Customizable customizable;

    public CustomField() {
    }

    public CustomField(String prefix, String name, String value, Customizable customizable) {
        this.prefix = prefix;
        this.name = name;
        this.customizable = customizable;
        setValue(value);
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return valueCrypted == null ? null : crypt(Cipher.DECRYPT_MODE, valueCrypted);
    }

    public void setValue(String value) {
        this.valueCrypted = value == null ? null : crypt(Cipher.ENCRYPT_MODE, value);
    }

    /**
     * @return the value as it is stored
     */
    public String getValueCrypted() {
        return valueCrypted;
    }

    public Customizable getCustomizable() {
        return customizable;
    }

    private static String crypt(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomField)) {
            return false;
        }
        CustomField other = (CustomField) obj;
        return Objects.equals(prefix, other.getPrefix()) && Objects.equals(name, other.getName())
                && Objects.equals(valueCrypted, other.getValueCrypted())
                && Objects.equals(customizable, other.getCustomizable());
    }

    @Override
    public int hashCode() {
        return Objects.hash(prefix, name, valueCrypted, customizable);
    }

    @Override
    public String toString() {
        return "CustomField[id=" + id + ", name=" + name + "]";
    }
}
