package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.v2.ComparisonOperator;
import com.ds.apollo.crawler.service.v2.ERCrawlFilters;
import com.ds.apollo.crawler.service.v2.ERCrawlQueryDateTimeFilter;
import com.ds.apollo.crawler.service.v2.ERCrawlQueryFilter;
import com.ds.apollo.crawler.service.v2.ERCrawlableType;
import com.ds.apollo.crawler.service.v2.ERInitialCrawlStrategy;
import com.ds.apollo.crawler.service.v2.ERMaintenanceCrawlStrategy;
import com.ds.apollo.er.crawler.config.CrawlableType;
import com.ds.apollo.er.crawler.service.CrawlQueryDateTimeFilter;
import com.ds.apollo.er.crawler.service.CrawlStrategy;
import com.ds.apollo.er.crawler.service.IncrementalCrawlStrategy;
import com.ds.apollo.er.crawler.service.InitialCrawlStrategy;
import com.ds.apollo.er.crawler.service.MaintenanceCrawlStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link CrawlStrategy} visitor adapter for adapting {@link CrawlStrategy} objects to v2 {@link CrawlStrategy} objects. 
 */
public class ERCrawlStrategyToCrawlStrategyV2Adapter implements CrawlStrategy.Visitor<com.ds.apollo.crawler.service.v2.CrawlStrategy> 
{

    /**
     * @see com.ds.apollo.er.crawler.service.CrawlStrategy.Visitor#visitIncrementalCrawlStrategy(com.ds.apollo.er.crawler.service.IncrementalCrawlStrategy)
     */
    @Override
    public com.ds.apollo.crawler.service.v2.CrawlStrategy visitIncrementalCrawlStrategy( @SuppressWarnings("unused") final IncrementalCrawlStrategy src )
    {
        // The source is not read. Every incremental strategy maps to a fresh v2 incremental
        // strategy with no fields set.
        return new com.ds.apollo.crawler.service.v2.IncrementalCrawlStrategy();
    }

    /**
     * @see com.ds.apollo.er.crawler.service.CrawlStrategy.Visitor#visitInitialCrawlStrategy(com.ds.apollo.er.crawler.service.InitialCrawlStrategy)
     */
    @Override
    public com.ds.apollo.crawler.service.v2.CrawlStrategy visitInitialCrawlStrategy( final InitialCrawlStrategy src )
    {
        // The reset flag and filters are carried over. Null filters stay null.
        return new ERInitialCrawlStrategy()
    			.withReset( src.isReset() )
    			.withFilters( adaptCrawlFiltersV1toV2(src.getFilters()) );
    }

    /**
     * @see com.ds.apollo.er.crawler.service.CrawlStrategy.Visitor#visitMaintenanceCrawlStrategy(com.ds.apollo.er.crawler.service.MaintenanceCrawlStrategy)
     */
    @Override
    public com.ds.apollo.crawler.service.v2.CrawlStrategy visitMaintenanceCrawlStrategy( final MaintenanceCrawlStrategy src )
    {
    	// The endpoint configuration goes through a visitor so the matching v2 subtype is built.
    	// An absent configuration stays null.
    	final CrawlEndPointConfiguration epConfig;
        if ( src.getCrawlEndPointConfiguration() != null )
        	epConfig = 
    			src.getCrawlEndPointConfiguration().accept( new CrawlEndPointConfigurationV1ToV2Adapter() );
        else
        	epConfig = null;
        
    	return new ERMaintenanceCrawlStrategy()
    			.withFilters( adaptCrawlFiltersV1toV2(src.getFilters()) )
    			.withClearEventMonitor( src.isClearEventMonitor() )
    			.withCrawlEndPointConfiguration( epConfig );
    }
    
	/**
	 * Adapt {@link com.ds.apollo.er.crawler.service.CrawlFilters} object to {@link ERCrawlFilters}.
	 * 
	 * @param src the {@link com.ds.apollo.er.crawler.service.CrawlFilters} object to adapt.
	 * @return a {@link ERCrawlFilters} object.
	 */
	private static final ERCrawlFilters adaptCrawlFiltersV1toV2( final com.ds.apollo.er.crawler.service.CrawlFilters src ) {
		// Null filters give null rather than an empty ERCrawlFilters.
		if ( src == null ) {
			return null;
		}
		
		final ERCrawlFilters ret = new ERCrawlFilters();
		// Each of the three filter lists is adapted on its own. A null list stays null, and an
		// empty list stays empty.
		ret.withQueryFilters( adaptCrawlQueryFilters(src.getQueryFilters()) );
		ret.withQueryDateTimeFilters( adaptCrawlQueryDateTimeFilters(src.getQueryDateTimeFilters()) );
		ret.withTypes( adaptCrawlableTypesToERCrawlableTypes(src.getTypes()) );
		
		return ret;
		
	}
	
	/**
	 * Adapt a list of {@link com.ds.apollo.er.crawler.service.CrawlQueryFilter} objects to an 
	 * equivalent list of {@link ERCrawlQueryFilter}. 
	 * 
	 * @param src the list of {@link com.ds.apollo.er.crawler.service.CrawlQueryFilter} objects to adapt.
	 * @return a {@link List} of {@link ERCrawlQueryFilter} objects.
	 */
	private static final List<ERCrawlQueryFilter> adaptCrawlQueryFilters( final List<com.ds.apollo.er.crawler.service.CrawlQueryFilter> src ) {
		if ( src == null ) {
			return null;
		}
		
		// Adapted filters keep the input order. Any null result is left out of the list.
		final List<ERCrawlQueryFilter> list = new ArrayList<ERCrawlQueryFilter>();
		for ( com.ds.apollo.er.crawler.service.CrawlQueryFilter cur : src ) {
			final ERCrawlQueryFilter adapt = adaptCrawlQueryFilter(cur);
			if ( adapt != null ) {
				list.add( adapt );
			}
		}
		return list;
		
	}

	/**
	 * Adapt a list of {@link CrawlQueryDateTimeFilter} objects to an 
	 * equivalent list of {@link ERCrawlQueryDateTimeFilter}. 
	 * 
	 * @param src the list of {@link CrawlQueryDateTimeFilter} objects to adapt.
	 * @return a {@link List} of {@link ERCrawlQueryDateTimeFilter} objects.
	 */
	private static final List<ERCrawlQueryDateTimeFilter> adaptCrawlQueryDateTimeFilters(
			final List<CrawlQueryDateTimeFilter> src) {
		if ( src == null ) {
			return null;
		}
		
		final List<ERCrawlQueryDateTimeFilter> list = new ArrayList<ERCrawlQueryDateTimeFilter>();
		for ( CrawlQueryDateTimeFilter cur : src ) {
			final ERCrawlQueryDateTimeFilter adapt = adaptCrawlQueryDateTimeFilter(cur);
			if ( adapt != null ) {
				list.add( adapt );
			}
		}
		return list;
	}

	/**
	 * Adapt a {@link com.ds.apollo.er.crawler.service.CrawlQueryFilter} object to {@link ERCrawlQueryFilter}.
	 * 
	 * @param src the {@link com.ds.apollo.er.crawler.service.CrawlQueryFilter} object to adapt.
	 * @return a {@link ERCrawlQueryFilter} object.
	 */
	private static final ERCrawlQueryFilter adaptCrawlQueryFilter( final com.ds.apollo.er.crawler.service.CrawlQueryFilter src ) {
		final ERCrawlQueryFilter ret = new ERCrawlQueryFilter();
		ret.withMqlWhereClause( src.getMqlWhereClause() );
		// A null type stays null. A type with no v2 case throws UnsupportedOperationException and
		// aborts the whole filter adaptation.
		ret.withType( adaptCrawlableTypeToERCrawlableType( src.getType() ));
		return ret;
	}
	
	private static final ERCrawlQueryDateTimeFilter adaptCrawlQueryDateTimeFilter( final CrawlQueryDateTimeFilter src ) {
		final ERCrawlQueryDateTimeFilter ret = new ERCrawlQueryDateTimeFilter();
		ret.withDateTimeSelectable( src.getDateTimeSelectable() );
		// The time is passed through as epoch milliseconds, with no unit or time zone conversion.
		ret.withTimeInEpochMilli( src.getTimeInEpochMilli() );
		ret.withType( adaptCrawlableTypeToERCrawlableType( src.getType() ));
		ret.withComparisonOperator( adaptComparisonOperatorV1ToV2( src.getComparisonOperator() ));
		return ret;
	}

	/**
	 * Adapt a {@link com.ds.apollo.er.crawler.service.ComparisonOperator} object to a {@link ComparisonOperator}.
	 * 
	 * @param src the {@link com.ds.apollo.er.crawler.service.ComparisonOperator} object to adapt.
	 * @return a {@link ComparisonOperator} object.
	 */
	private static final ComparisonOperator adaptComparisonOperatorV1ToV2( final com.ds.apollo.er.crawler.service.ComparisonOperator src ) {
		if ( src == null )
			return null;
		
		// Constants map one to one by name. The default case throws UnsupportedOperationException
		// with no message. A v1 operator added without a case here therefore fails at run time,
		// not at compile time.
		switch ( src ) {
		case EQUAL:
			return ComparisonOperator.EQUAL;
		case GREATER_THAN:
			return ComparisonOperator.GREATER_THAN;
		case GREATER_THAN_OR_EQUAL:
			return ComparisonOperator.GREATER_THAN_OR_EQUAL;
		case LESS_THAN:
			return ComparisonOperator.LESS_THAN;
		case LESS_THEN_OR_EQUAL:
			return ComparisonOperator.LESS_THEN_OR_EQUAL;
		case NOT_EQUAL:
			return ComparisonOperator.NOT_EQUAL;
		default:
			throw new UnsupportedOperationException();
		}
		
	}

	/**
	 * Adapt a list of {@link CrawlableType} objects to an equivalent list
	 * of {@link ERCrawlableType} objects.
	 * 
	 * @param src the list of {@link CrawlableType} objects to adapt.
	 * @return a {@link List} of {@link ERCrawlableType} objects.
	 */
	private static final List<ERCrawlableType> adaptCrawlableTypesToERCrawlableTypes(
			final List<CrawlableType> src) {
		// Null entries are dropped because the single-type adapter maps null to null. Example:
		// [PERSON, null, ROLE] gives [PERSON, ROLE], so the result can be shorter than the input.
		if ( src == null )
			return null;
		
		final List<ERCrawlableType> list = new ArrayList<ERCrawlableType>();
		for ( CrawlableType cur: src ) {
			final ERCrawlableType adapt = adaptCrawlableTypeToERCrawlableType( cur );
			if ( adapt != null ) {
				list.add( adapt );
			}
		}
		return list;
	}

	/**
	 * Adapt a {@link CrawlableType} to an equivalent {@link ERCrawlableType} object.
	 * 
	 * @param src the {@link CrawlableType} object to adapt.
	 * @return a {@link ERCrawlableType} object.
	 */
	private static final ERCrawlableType adaptCrawlableTypeToERCrawlableType( final CrawlableType src ) {
		if ( src == null ) {
			return null;
		}
		
		// Each v1 type maps to the v2 constant of the same name. The default case throws with the
		// constant's name, so the message identifies an unmapped type.
		switch ( src ) {
		case ACCESS_LIST:
			return ERCrawlableType.ACCESS_LIST;
		case ASSOCIATION:
			return ERCrawlableType.ASSOCIATION;
		case ATTRIBUTE:
			return ERCrawlableType.ATTRIBUTE;
		case BUSINESS_OBJECT:
			return ERCrawlableType.BUSINESS_OBJECT;
		case BUSINESS_OBJECT_TYPE:
			return ERCrawlableType.BUSINESS_OBJECT_TYPE;
		case CONNECTION:
			return ERCrawlableType.CONNECTION;
		case CONNECTION_TYPE:
			return ERCrawlableType.CONNECTION_TYPE;
		case DIMENSION:
			return ERCrawlableType.DIMENSION;
		case FORMAT:
			return ERCrawlableType.FORMAT;
		case GROUP:
			return ERCrawlableType.GROUP;
		case INTERFACE_TYPE:
			return ERCrawlableType.INTERFACE_TYPE;
		case PACKAGE:
			return ERCrawlableType.PACKAGE;
		case PATH:
			return ERCrawlableType.PATH;
		case PATH_TYPE:
			return ERCrawlableType.PATH_TYPE;
		case PERSON:
			return ERCrawlableType.PERSON;
		case POLICY:
			return ERCrawlableType.POLICY;
		case ROLE:
			return ERCrawlableType.ROLE;
		default:
			throw new UnsupportedOperationException(src.name());
		}
	}

}
