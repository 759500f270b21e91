/*
 * Implements a Kafka Serde whose behaviour lives in functions held by vars of the Clojure
 * namespace com.bravalia.serdes.nomis-edn. Initializing the class interns those vars and then
 * loads the namespace, which is where they get bound. Each method reads its var when called and
 * passes the instance as the first argument. If the var is unbound, equals, toString, hashCode and
 * clone fall back to Object behaviour. In the same case, close, configure, serializer,
 * deserializer and main throw UnsupportedOperationException.
 */
package com.bravalia;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Map;

public class NomisEdnSerde implements org.apache.kafka.common.serialization.Serde {
    public boolean equals (final Object obj) {
        IFn f = (IFn) ((equalsVar.isBound()) ? equalsVar.get() : null);
        // The function's result is cast to Boolean, so any other return type fails with
        // ClassCastException.
        Object res = (f != null) ? f.invoke(this, obj) : super.equals(obj);
        return ((Boolean) res).booleanValue();
    }
    
    public String toString () {
        IFn f = (IFn) ((toStringVar.isBound()) ? toStringVar.get() : null);
        Object res = (f != null) ? f.invoke(this) : super.toString();
        return (String) res;
    }
    
    public int hashCode () {
        IFn f = (IFn) ((hashCodeVar.isBound()) ? hashCodeVar.get() : null);
        Object res = (f != null) ? f.invoke(this) : super.hashCode();
        // Casting to Number rather than Integer accepts the Long a Clojure function usually
        // returns; intValue keeps only the low 32 bits.
        return ((Number) res).intValue();
    }
    
    public Object clone () {
        try {
            Object f = (cloneVar.isBound()) ? cloneVar.get() : null;
            // Checked exceptions from super.clone or from the function pass through rethrow
            // unwrapped, since clone declares none.
            return (f != null) ? ((IFn) f).invoke(this) : super.clone();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public void close () {
        IFn f = (IFn) ((closeVar.isBound()) ? closeVar.get() : null);
        if(f != null) {
            f.invoke(this);
        } else {
            throw new UnsupportedOperationException("close (com.bravalia.serdes.nomis-edn/NomisEdnSerde-close not defined?)");
        }
    }
    
    public void configure (final Map configs, final boolean is_key) {
        IFn f = (IFn) ((configureVar.isBound()) ? configureVar.get() : null);
        if(f != null) {
            // The flag is boxed to the canonical Boolean instances so the function receives true
            // or false as Clojure expects.
            f.invoke(this, configs, is_key?Boolean.TRUE:Boolean.FALSE);
        } else {
            throw new UnsupportedOperationException("configure (com.bravalia.serdes.nomis-edn/NomisEdnSerde-configure not defined?)");
        }
    }
    
    public org.apache.kafka.common.serialization.Serializer serializer () {
        IFn f = (IFn) ((serializerVar.isBound()) ? serializerVar.get() : null);
        if(f != null) {
            return (org.apache.kafka.common.serialization.Serializer) f.invoke(this);
        } else {
            throw new UnsupportedOperationException("serializer (com.bravalia.serdes.nomis-edn/NomisEdnSerde-serializer not defined?)");
        }
    }
    
    public org.apache.kafka.common.serialization.Deserializer deserializer () {
        IFn f = (IFn) ((deserializerVar.isBound()) ? deserializerVar.get() : null);
        if(f != null) {
            return (org.apache.kafka.common.serialization.Deserializer) f.invoke(this);
        } else {
            throw new UnsupportedOperationException("deserializer (com.bravalia.serdes.nomis-edn/NomisEdnSerde-deserializer not defined?)");
        }
    }
    
    public static void main (java.lang.String[] args) {
        IFn f = (IFn) ((mainVar.isBound()) ? mainVar.get() : null);
        if(f != null) {
            // applyTo spreads the arguments as separate parameters; an empty array yields a null
            // seq, so the function is called with no arguments.
            f.applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("com.bravalia.serdes.nomis-edn/NomisEdnSerde-main not defined");
        }
    }
    
    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape undeclared; the RuntimeException
        // return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
    
    /**
     * internPrivate creates each var if it is absent, so it exists but stays unbound until the
     * namespace defines it. These fields precede the static block, so they are set before the
     * namespace loads.
     */
    private static final Var mainVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-main");
    private static final Var equalsVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-equals");
    private static final Var toStringVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-toString");
    private static final Var hashCodeVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-hashCode");
    private static final Var cloneVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-clone");
    private static final Var closeVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-close");
    private static final Var configureVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-configure");
    private static final Var serializerVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-serializer");
    private static final Var deserializerVar = Var.internPrivate("com.bravalia.serdes.nomis-edn","NomisEdnSerde-deserializer");
    static {
        try {
            // The namespace is loaded with this class's loader. Any failure is rethrown, so class
            // initialization fails and no method can be reached.
            Util.loadWithClass("/com/bravalia/serdes/nomis_edn",NomisEdnSerde.class);
        } catch (Exception thrown) {
            throw rethrow(thrown);
        }
    }
}
