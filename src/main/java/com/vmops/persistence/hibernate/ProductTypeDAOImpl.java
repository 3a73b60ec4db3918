/*
 * Queries product types by dynamic flag, base type or name, each in ascending id order.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.ProductType;
import com.vmops.persistence.ProductTypeDAO;

/**
 * Hibernate implementation of {@link ProductTypeDAO}.
 */
@Repository
public class ProductTypeDAOImpl extends GenericDAOImpl<ProductType> implements ProductTypeDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<ProductType> findByDynamic(boolean dynamic) {
        return getSession().createCriteria(ProductType.class).add(Restrictions.eq("dynamic", dynamic))
                .addOrder(Order.asc("id")).list();
    }

    /**
     * Returns an empty list when no type has the base type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ProductType> findByBaseType(ProductType.BaseType baseType) {
        return getSession().createCriteria(ProductType.class).add(Restrictions.eq("baseType", baseType))
                .addOrder(Order.asc("id")).list();
    }

    @Override
    public ProductType findByName(String name) {
        // With ascending id and a limit of one, a name shared by several types returns the
        // lowest-id one rather than throwing; an unknown name returns null.
        return (ProductType) getSession().createCriteria(ProductType.class).add(Restrictions.eq("name", name))
                .addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }
}
