/*
 * Checks that NomisEdnSerde carries Clojure data through Kafka Streams, both when it is named as
 * the default key and value serde and when its serializer and deserializer are called directly.
 * One test pipes an EDN map through a topology that adds :seen true, and another covers null and
 * malformed input.
 */
package com.bravalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import clojure.java.api.Clojure;
import clojure.lang.RT;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.streams.KeyValue;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.StreamsConfig;
import org.apache.kafka.streams.TestInputTopic;
import org.apache.kafka.streams.TestOutputTopic;
import org.apache.kafka.streams.TopologyTestDriver;
import org.junit.Test;

public class NomisEdnSerdeTest {
    @Test
    public void streamsRoundTripsClojureDataThroughTheDefaultSerdes() {
        Properties props = new Properties();
        props.put(StreamsConfig.APPLICATION_ID_CONFIG, "nomis-edn-serde-test");
        // TopologyTestDriver never connects to this address, but the config still needs one.
        props.put(StreamsConfig.BOOTSTRAP_SERVERS_CONFIG, "localhost:9092");
        // stream and to name no serdes, so both topics fall back to these defaults.
        props.put(StreamsConfig.DEFAULT_KEY_SERDE_CLASS_CONFIG, NomisEdnSerde.class);
        props.put(StreamsConfig.DEFAULT_VALUE_SERDE_CLASS_CONFIG, NomisEdnSerde.class);
        StreamsBuilder builder = new StreamsBuilder();
        // RT.assoc returns a new map with the key added, so the value must come back as an
        // associative Clojure map.
        builder.stream("in").mapValues(v -> RT.assoc(v, Clojure.read(":seen"), true)).to("out");
        NomisEdnSerde serde = new NomisEdnSerde();
        try (TopologyTestDriver driver = new TopologyTestDriver(builder.build(), props)) {
            TestInputTopic<Object, Object> in =
                driver.createInputTopic("in", serde.serializer(), serde.serializer());
            TestOutputTopic<Object, Object> out =
                driver.createOutputTopic("out", serde.deserializer(), serde.deserializer());
            Object key = Clojure.read("[:user 42]");
            // The value holds a string, a set, a long, a double, a negative number and nil, so one
            // equality check covers each kind.
            in.pipeInput(key, Clojure.read("{:name \"Ana\", :tags #{:a :b}, :scores [1 2.5 -3], :note nil}"));
            assertEquals(new KeyValue<>(key,
                    Clojure.read("{:name \"Ana\", :tags #{:a :b}, :scores [1 2.5 -3], :note nil, :seen true}")),
                out.readKeyValue());
        }
    }

    @Test
    public void nullPassesThroughAndMalformedTextThrows() {
        NomisEdnSerde serde = new NomisEdnSerde();
        Serializer serializer = serde.serializer();
        Deserializer deserializer = serde.deserializer();
        assertNull(serializer.serialize("t", null));
        assertNull(deserializer.deserialize("t", null));
        // "{:a" is an unclosed map; any RuntimeException passes.
        assertThrows(RuntimeException.class,
            () -> deserializer.deserialize("t", "{:a".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void closeReturnsWithoutThrowing() {
        // There is no assertion: the test passes as long as close returns.
        new NomisEdnSerde().close();
    }
}
