/*
 * Maps each handled CrawlableType constant to the RecordKind constant of the same name. A null
 * argument fails at once with a NullPointerException whose message is crawlableType. Any constant
 * without a case falls to the default branch and throws UnsupportedOperationException carrying its
 * toString text, so a new CrawlableType constant needs a case here before it can be converted.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.er.crawler.config.CrawlableType;
import com.ds.apollo.er.crawler.data.RecordKind;

import java.util.Objects;

import javax.annotation.Nonnull;

public class CrawlableTypeHelper {

	public static final RecordKind toRecordKind(@Nonnull CrawlableType crawlableType) {
		Objects.requireNonNull(crawlableType, "crawlableType");

		switch (crawlableType) {
			case ACCESS_LIST :
				return RecordKind.ACCESS_LIST;
			case ASSOCIATION :
				return RecordKind.ASSOCIATION;
			case BUSINESS_OBJECT :
				return RecordKind.BUSINESS_OBJECT;
			case CONNECTION :
				return RecordKind.CONNECTION;
			case PATH :
				return RecordKind.PATH;
			case GROUP :
				return RecordKind.GROUP;
			case PERSON :
				return RecordKind.PERSON;
			case POLICY :
				return RecordKind.POLICY;
			case ROLE :
				return RecordKind.ROLE;
			case ATTRIBUTE :
				return RecordKind.ATTRIBUTE;
			case BUSINESS_OBJECT_TYPE :
				return RecordKind.BUSINESS_OBJECT_TYPE;
			case CONNECTION_TYPE :
				return RecordKind.CONNECTION_TYPE;
			case INTERFACE_TYPE :
				return RecordKind.INTERFACE_TYPE;
			case PATH_TYPE :
				return RecordKind.PATH_TYPE;
			case FORMAT :
				return RecordKind.FORMAT;
			case DIMENSION :
				return RecordKind.DIMENSION;
			case PACKAGE :
				return RecordKind.PACKAGE;
			default :
				throw new UnsupportedOperationException(crawlableType.toString());
		}
	}

	/**
	 * The private constructor keeps this static-only helper from being instantiated.
	 */
	private CrawlableTypeHelper() {
	}
}
