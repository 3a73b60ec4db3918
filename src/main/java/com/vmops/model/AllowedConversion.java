/*
 * JPA entity recording that a tenant may move from one account type to another. It holds just the
 * two AccountType references, both loaded eagerly by JPA's many-to-one default. Equality is by the
 * ordered source and target pair, which in turn depends on AccountType's equality by name.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A permitted change of a tenant's account type, from a source type to a target type.
 */
@Entity
@Table(name = "allowed_conversions")
public class AllowedConversion implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * No nullable = false here, so a row with a missing source or target is not blocked by this
     * mapping.
     */
    @ManyToOne
    @JoinColumn(name = "source_account_type_id")
    private AccountType sourceAccountType;

    @ManyToOne
    @JoinColumn(name = "target_account_type_id")
    private AccountType targetAccountType;

    @Override
    public Long getId() {
        return id;
    }

    public AccountType getSourceAccountType() {
        return sourceAccountType;
    }

    public void setSourceAccountType(AccountType sourceAccountType) {
        this.sourceAccountType = sourceAccountType;
    }

    public AccountType getTargetAccountType() {
        return targetAccountType;
    }

    public void setTargetAccountType(AccountType targetAccountType) {
        this.targetAccountType = targetAccountType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AllowedConversion)) {
            return false;
        }
        AllowedConversion other = (AllowedConversion) obj;
        // Direction matters: A to B is not equal to B to A. Because AccountType.equals compares
        // names, two conversions between types with the same names are equal even if their ids
        // differ.
        return Objects.equals(sourceAccountType, other.getSourceAccountType())
                && Objects.equals(targetAccountType, other.getTargetAccountType());
    }

    @Override
    public int hashCode() {
        // Hashes the same ordered pair that equals compares, so it delegates to
        // AccountType.hashCode, which uses the name.
        return Objects.hash(sourceAccountType, targetAccountType);
    }

    @Override
    public String toString() {
        return "AllowedConversion[id=" + id + "]";
    }
}
