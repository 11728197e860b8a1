/*
 * Stores a two-element pair for XStream as two consecutive child nodes and reads them back in the
 * same order to rebuild it with createPair. Both nodes are named by the mapper's serialized name
 * for the element class. Subclasses supply the exact pair class, the element class and the
 * factory, and marshal and unmarshal must agree on the first-then-second order.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

public abstract class AbstractPairConverter<T extends Pair<V>, V> implements Converter {
	
	private final Mapper mapper;
	
	public AbstractPairConverter(final Mapper mapper) {
		this.mapper = mapper;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		final T internalConnection = (T) source;
		final Class<V> elementSubclass = getElementSubclass();
		
		// The tag comes from the element class, not from the runtime class of the element, so both
		// children share one name.
		writer.startNode(mapper.serializedClass(elementSubclass));
		context.convertAnother(internalConnection.getFirst());
		writer.endNode();
		
		writer.startNode(mapper.serializedClass(elementSubclass));
		context.convertAnother(internalConnection.getSecond());
		writer.endNode();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		// Children are read by position: the first becomes f and the second s, whatever their tag
		// names.
		reader.moveDown();
		final Class<V> elementSubclass = getElementSubclass();
		final V f = (V) context.convertAnother(context, elementSubclass);
		reader.moveUp();

		reader.moveDown();
		final V s = (V) context.convertAnother(context, elementSubclass);
		reader.moveUp();
		
		return createPair(f, s);
	}

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Uses equals, so subclasses of the pair class are not handled by this converter.
		return getPairSublcass().equals(type);
	}

	protected abstract Class<T> getPairSublcass();
	
	protected abstract Class<V> getElementSubclass();
	
	protected abstract T createPair(final V f, final V s);
}
