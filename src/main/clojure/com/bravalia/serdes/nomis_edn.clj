(ns com.bravalia.serdes.nomis-edn
  "The logic of the Kafka Serde com.bravalia.NomisEdnSerde: Clojure data as EDN text in UTF-8."
  (:require [clojure.edn :as edn])
  (:import (java.nio.charset StandardCharsets)
           (org.apache.kafka.common.serialization Deserializer Serializer)))

(defn NomisEdnSerde-configure [this configs is-key]
  nil)

(defn NomisEdnSerde-close [this]
  nil)

(defn NomisEdnSerde-serializer [this]
  (reify Serializer
    (serialize [_ topic data]
      (when (some? data)
        (.getBytes (pr-str data) StandardCharsets/UTF_8)))))

(defn NomisEdnSerde-deserializer [this]
  (reify Deserializer
    (deserialize [_ topic bytes]
      (when (some? bytes)
        (edn/read-string (String. ^bytes bytes StandardCharsets/UTF_8))))))
