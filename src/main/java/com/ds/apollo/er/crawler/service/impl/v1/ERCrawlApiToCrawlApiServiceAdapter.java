/*
 * Implements CrawlApiService by forwarding calls to a LoggedCrawlApi and converting between two
 * parallel model packages: the service-side types of the interface and the er-side types of the
 * delegate. Arguments such as tenant configurations and crawl strategies are converted to er-side
 * types before the delegate call. Results such as start answers, tenant status, configuration
 * lists and index data models are copied back into service-side types. Each delegating method
 * except getCrawlerEnvironment catches the er-side CrawlApiErrorException and throws a
 * service-side one built by adaptCrawlApiErrorException. Polymorphic values (strategies, endpoint
 * configurations) are converted by visitor adapters, and every converter here maps null to null.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.CrawlApiError;
import com.ds.apollo.crawler.service.CrawlApiErrorException;
import com.ds.apollo.crawler.service.CrawlApiErrorType;
import com.ds.apollo.crawler.service.CrawlApiService;
import com.ds.apollo.crawler.service.CrawlStrategy;
import com.ds.apollo.crawler.service.IndexDataModel;
import com.ds.apollo.crawler.service.StartCrawlAnswer;
import com.ds.apollo.crawler.service.TenantStatus;
import com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.service.CrawlableItemCount;
import com.ds.apollo.er.crawler.service.config.TenantCrawlConfigurationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Adapts {@link LoggedCrawlApi} to {@link CrawlApiService}.
 */
class ERCrawlApiToCrawlApiServiceAdapter implements CrawlApiService
{
	/**
	 * The single delegate for all forwarded calls; it is set once in the constructor and is
	 * non-null from then on.
	 */
	@Nonnull private final LoggedCrawlApi adaptee;

	public ERCrawlApiToCrawlApiServiceAdapter( final LoggedCrawlApi adaptee )
	{
		// Fails fast with a NullPointerException whose message is "adaptee", so a missing delegate
		// is caught at construction rather than on the first call.
		this.adaptee = Objects.requireNonNull(adaptee,"adaptee");
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#getCrawlerEnvironment()
	 */
	@Override
	public ICrawlerEnvironment getCrawlerEnvironment()
	{
		// Passed through without conversion because both interfaces use the same
		// ICrawlerEnvironment type; no exception translation is needed here.
		return this.adaptee.getCrawlerEnvironment();
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#registerOrUpdateTenant(com.ds.apollo.crawler.service.config.TenantCrawlConfiguration)
	 */
	@Override
	public void registerOrUpdateTenant( final TenantCrawlConfiguration config ) throws CrawlApiErrorException 
	{
		try
		{
			// The config is converted to the er-side type before delegating; a null config reaches
			// the delegate as null.
			this.adaptee.registerOrUpdateTenant( adaptTenantCrawlConfiguration(config) );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			// Here e is never null, so adaptCrawlApiErrorException always returns an exception to
			// throw, never null.
			throw adaptCrawlApiErrorException( e );
		}
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#unregisterTenant(java.lang.String)
	 */
	@Override
	public void unregisterTenant( final String tenant ) throws CrawlApiErrorException 
	{
		try
		{
			this.adaptee.unregisterTenant(tenant);
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#listRegisteredTenants()
	 */
	@Override
	public List<TenantCrawlConfiguration> listRegisteredTenants() throws CrawlApiErrorException 
	{
		try
		{
			// A null result from the delegate stays null, while a result whose configuration list
			// is null becomes an empty list.
			return adaptTenantCrawlConfigurationList( this.adaptee.listRegisteredTenants() );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#startCrawl(com.ds.apollo.crawler.service.CrawlStrategy, java.lang.String)
	 */
	@Override
	public StartCrawlAnswer startCrawl( final CrawlStrategy crawlStrategy, final String tenant ) throws CrawlApiErrorException 
	{		
		try
		{
			// The strategy is converted by a visitor before the call, and only the crawl job id of
			// the delegate's answer is carried back.
			return adaptStartCrawlAnswer(
					this.adaptee.startCrawl( adaptCrawlStrategy(crawlStrategy), tenant ) );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#startMonitoredCrawl(java.lang.Long, com.ds.apollo.crawler.service.CrawlStrategy, java.lang.String)
	 */
	@Override
	public StartCrawlAnswer startMonitoredCrawl( final Long maxMonitorIntervalInMilli, final CrawlStrategy crawlStrategy, final String tenant ) throws CrawlApiErrorException 
	{		
		try
		{
			// The monitor interval is forwarded unchanged; only the strategy and the answer need
			// conversion.
			return adaptStartCrawlAnswer(
					this.adaptee.startMonitoredCrawl(maxMonitorIntervalInMilli, adaptCrawlStrategy( crawlStrategy ), tenant ) );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#stopCrawl(java.lang.String, java.lang.String)
	 */
	@Override
	public void stopCrawl( final String crawlJobId, final String tenant ) throws CrawlApiErrorException
	{
		try
		{
			this.adaptee.stopCrawl( crawlJobId, tenant );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}	    

	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#monitorCrawl(java.lang.String, java.lang.String)
	 */
	@Override
	public void monitorCrawl( final String crawlJobId, final String tenant ) throws CrawlApiErrorException
	{
		try
		{
			this.adaptee.monitorCrawl( crawlJobId, tenant );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}	    

	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#isCrawlJobDone(java.lang.String, java.lang.String)
	 */
	@Override
	public Boolean isCrawlJobDone( final String crawlJobId, final String tenant ) throws CrawlApiErrorException
	{
		try
		{
			// Boolean is the same type on both sides, so the delegate's value is returned as is,
			// including null.
			return this.adaptee.isCrawlJobDone( crawlJobId, tenant );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#getTenantStatus(java.lang.String)
	 */
	@Override
	public TenantStatus getTenantStatus( final String tenant ) throws CrawlApiErrorException
	{
		try
		{
			return adaptTenantStatus( this.adaptee.getTenantStatus(tenant) );
		}
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	/**
	 * @see com.ds.apollo.crawler.service.CrawlApiService#ping()
	 */
	@Override
	public void ping()
			throws CrawlApiErrorException
	{
		// Returns immediately; nothing is delegated.
	}

	/**
	 * The delegate's boolean argument is fixed to false, so callers of this interface cannot
	 * choose it.
	 */
	@Override
	public IndexDataModel getCrossTenantIndexDataModel() throws CrawlApiErrorException {
		try {
			return adaptIndexDataModel( 
					this.adaptee.getCrossTenantIndexDataModel( false ) );
		} 
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	@Override
	public IndexDataModel getTenantIndexDataModel(Boolean detailed, String tenant) throws CrawlApiErrorException {
		try {
			// The detailed flag is forwarded, but the delegate's second boolean is fixed to false,
			// as in the cross-tenant variant.
			return adaptIndexDataModel( 
					this.adaptee.getTenantIndexDataModel( detailed, false, tenant ) );
		} 
		catch ( final com.ds.apollo.er.crawler.service.CrawlApiErrorException e )
		{
			throw adaptCrawlApiErrorException( e ); 
		}
	}

	/**
	 * Only fragments and packages are mapped; any other data on the source model does not reach
	 * the result.
	 */
	private IndexDataModel adaptIndexDataModel(
			com.ds.apollo.er.crawler.service.IndexDataModel indexDataModel) {
		if ( indexDataModel != null ) {
			final IndexDataModel ret = new IndexDataModel();
			ret.withFragments( indexDataModel.getFragments() );
			ret.withPackages( indexDataModel.getPackages() );

			return ret;
		}
		else {
			return null;
		}
	}

	/**
	 * The service-side answer carries only the crawl job id.
	 */
	private StartCrawlAnswer adaptStartCrawlAnswer( final com.ds.apollo.er.crawler.service.StartCrawlAnswer src )
	{
		if ( src != null )
		{
			final StartCrawlAnswer ret = new StartCrawlAnswer();
			ret.withCrawlJobId( src.getCrawlJobId() );
			return ret;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The visitor chooses the conversion from the strategy's concrete subtype, so a new strategy
	 * subtype needs a matching visit method there.
	 */
	private com.ds.apollo.er.crawler.service.CrawlStrategy adaptCrawlStrategy( final CrawlStrategy src )
	{
		if ( src != null )
		{
			// Delegate to visitor.
			return src.accept( new CrawlStrategyToERCrawlStrategyAdapter() );
		}
		else
		{
			return null;
		}	
	}

	/**
	 * The active, crawl-initialized, registered flags and the tenant name are copied one to one.
	 */
	private TenantStatus adaptTenantStatus( final com.ds.apollo.er.crawler.service.TenantStatus src )
	{
		if ( src != null )
		{
			final TenantStatus ret = new TenantStatus();
			ret.withActive( src.isActive() );
			ret.withCrawlInitialized( src.isCrawlInitialized() );
			ret.withRegistered( src.isRegistered() );
			ret.withTenant( src.getTenant() );

			// When the source has no count list, the result's list is left unset rather than set
			// to an empty list.
			if ( src.getCrawlableItemCounts() != null )
			{
				final List<com.ds.apollo.crawler.service.CrawlableItemCount> list = 
						new ArrayList<com.ds.apollo.crawler.service.CrawlableItemCount>( src.getCrawlableItemCounts().size() );
				for ( final CrawlableItemCount item : src.getCrawlableItemCounts() ) {
					// A null element maps to a null element, so the result always has the same
					// size and order as the source.
					list.add( adaptCrawlableItemCount(item) );
				} 
				ret.withCrawlableItemCounts( list );
			}

			return ret;
		}
		else
		{
			return null;
		}	
	}

	/**
	 * Copies count and type into a new service-side item count.
	 */
	private com.ds.apollo.crawler.service.CrawlableItemCount adaptCrawlableItemCount( final CrawlableItemCount src )
	{
		if ( src != null )
		{
			final com.ds.apollo.crawler.service.CrawlableItemCount ret = new com.ds.apollo.crawler.service.CrawlableItemCount();
			ret.setCount( src.getCount() );
			ret.setType( src.getType() );
			return ret;
		}
		else
		{
			return null;
		}	
	}

	private List<TenantCrawlConfiguration> adaptTenantCrawlConfigurationList( final TenantCrawlConfigurationList src )
	{
		if ( src != null )
		{
			// The list is built even when the source holds no configurations, so an empty result
			// means the delegate returned a container with none.
			final List<TenantCrawlConfiguration> ret = new ArrayList<TenantCrawlConfiguration>();
			if ( src.getConfigurations()!= null )
			{
				for ( final com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration src2 : src.getConfigurations() )
				{
					// Null entries are kept as null, preserving positions. For example, three
					// source configurations yield a three-element list.
					ret.add( adaptTenantCrawlConfiguration(src2) );
				}
			}

			return ret;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The overload is chosen by the argument's static type; this one converts er-side to
	 * service-side and is used when listing tenants.
	 */
	private TenantCrawlConfiguration adaptTenantCrawlConfiguration( final com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration src )
	{
		if ( src != null )
		{
			final TenantCrawlConfiguration ret = new TenantCrawlConfiguration();
			ret.withName( src.getName() );
			ret.withCrawlEndPointConfiguration( 
					adaptCrawlEndPointConfiguration(src.getCrawlEndPointConfiguration()) );
			return ret;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Mirror of the overload above, in the other direction; it is used when registering or
	 * updating a tenant.
	 */
	private com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration adaptTenantCrawlConfiguration( final TenantCrawlConfiguration src )
	{
		if ( src != null )
		{
			final com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration ret = new com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration();
			ret.withName( src.getName() );
			ret.withCrawlEndPointConfiguration( 
					adaptCrawlEndPointConfiguration(src.getCrawlEndPointConfiguration()) );
			return ret;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The visitor builds the service-side endpoint configuration for whichever concrete er-side
	 * kind the source is.
	 */
	private CrawlEndPointConfiguration adaptCrawlEndPointConfiguration( final com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration src )
	{
		if ( src != null )
		{
			// Delegate to visitor.
			return src.accept( new ERCrawlEndPointConfigurationToCrawlEndPointConfigurationAdapter() );
		}
		else
		{
			return null;
		}	
	}

	/**
	 * Reverse direction of the overload above: a separate visitor turns a service-side endpoint
	 * configuration into an er-side one.
	 */
	private com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration adaptCrawlEndPointConfiguration( final CrawlEndPointConfiguration src )
	{
		if ( src != null )
		{
			// Delegate to visitor.
			return src.accept( new CrawlEndPointConfigurationAdapter() );
		}
		else
		{
			return null;
		}	
	}

	/**
	 * Only message, stack trace and type are carried into a fresh CrawlApiError; if the source
	 * exception has no error object, the new exception wraps an empty one.
	 */
	private CrawlApiErrorException adaptCrawlApiErrorException( final com.ds.apollo.er.crawler.service.CrawlApiErrorException src )
	{
		if ( src!= null )
		{
			final CrawlApiError ret = new CrawlApiError();
			final com.ds.apollo.er.crawler.service.CrawlApiError srcErr = src.getCrawlApiError();
			if ( srcErr != null )
			{
				ret.withMessage(  srcErr.getMessage() );
				ret.withStackTrace(  srcErr.getStackTrace() );
				// Types with a service-side counterpart keep their meaning. For example,
				// UNKNOWN_CRAWL_JOB stays UNKNOWN_CRAWL_JOB.
				switch ( srcErr.getType() )
				{
				case INTERNAL:
					ret.withType( CrawlApiErrorType.INTERNAL );
					break;
				case TENANT_NOT_REGISTERED:
					ret.withType( CrawlApiErrorType.TENANT_NOT_REGISTERED );
					break;
				case UNKNOWN_CRAWL_JOB:
					ret.withType( CrawlApiErrorType.UNKNOWN_CRAWL_JOB );
					break;
				// Any other er-side type becomes INTERNAL, so callers only ever see INTERNAL,
				// TENANT_NOT_REGISTERED or UNKNOWN_CRAWL_JOB.
				default:
					ret.withType( CrawlApiErrorType.INTERNAL );
					break;	
				}
			}

			return new CrawlApiErrorException( ret );
		}
		else
		{
			return null;
		}
	}

}
