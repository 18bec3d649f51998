/*
 * Builds and starts a Hazelcast member from Spring properties whose keys are scoped by the context
 * name. createInstance makes a fresh Config, and configure fills in the group, TCP/IP discovery,
 * networking, the map named after the context and a Smile serializer for the entity class before
 * the member starts.
 */
package com.weldatec.reflex.cep.storage.hazelcast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.google.common.base.Strings;
import com.hazelcast.config.Config;
import com.hazelcast.config.GroupConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.PartitionGroupConfig;
import com.hazelcast.config.SerializerConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spi.properties.GroupProperty;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.core.env.Environment;

class HazelcastInstanceFactory<E> {
    private final Class<E> entityClass;
    private final String contextName;

    HazelcastInstanceFactory(Class<E> entityClass, String contextName) {
        this.entityClass = entityClass;
        this.contextName = contextName;
    }

    private ObjectMapper objectMapper() {
        return new ObjectMapper(new SmileFactory());
    }

    private void configure(Config config, Environment environment) {
        GroupConfig groupConfig = new GroupConfig();
        // A missing key makes getRequiredProperty throw, and an empty value becomes null and fails
        // requireNonNull, so startup stops without a group name. For contextName riskassessment
        // the key is com.weldatec.reflex.cep.storage.riskassessment.hazelcast.group.name.
        groupConfig.setName(Objects.requireNonNull(Strings.emptyToNull(environment.getRequiredProperty(
                "com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.group.name"
        ))));
        config.setGroupConfig(groupConfig);
        config.setProperty(GroupProperty.LOGGING_TYPE.getName(), "slf4j");
        config.setProperty(GroupProperty.PHONE_HOME_ENABLED.getName(), "false");
        // Discovery uses only the explicit TCP/IP member list below, with multicast switched off.
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);
        // HOST_AWARE groups members by host, so a partition's backups are kept on a different
        // machine than its owner.
        config.getPartitionGroupConfig().setGroupType(PartitionGroupConfig.MemberGroupType.HOST_AWARE);
        // Without the members property the list is empty.
        config.getNetworkConfig().getJoin().getTcpIpConfig().setMembers(Arrays.asList(environment.getProperty(
                "com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.network.join.tcp.members", String[].class,
                new String[0])));
        config.getNetworkConfig().getJoin().getTcpIpConfig().setRequiredMember(environment.getProperty(
                "com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.network.join.tcp.requiredMember",
                (String) null));
        // An empty string becomes null, which leaves the public address unset.
        config.getNetworkConfig().setPublicAddress(Strings.emptyToNull(environment.getProperty(
                "com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.network.publicAddress", String.class, null)));
        config.getNetworkConfig().setReuseAddress(environment.getProperty(
                "com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.network.reuseAddress", Boolean.class, false));
        String[] interfaces = environment.getProperty("com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.network" +
                ".interfaces", String[].class, null);
        // Interface filtering is turned on only when at least one interface is listed.
        if (interfaces != null && interfaces.length != 0) {
            config.getNetworkConfig().getInterfaces().setEnabled(true);
            config.getNetworkConfig().getInterfaces().setInterfaces(Arrays.asList(interfaces));
        }
        // A lite member joins the cluster but owns no partitions, so it stores no map data.
        config.setLiteMember(environment.getProperty(
                "com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.liteMember", Boolean.class, false));
        config.setInstanceName(contextName);
        MapConfig riskAssessmentMapConfig = new MapConfig();
        // Entries left untouched for this many seconds are evicted, and the default of 0 disables
        // idle expiry.
        riskAssessmentMapConfig.setMaxIdleSeconds(environment.getProperty(
                "com.weldatec.reflex.cep.storage." + contextName + ".hazelcast.maxIdleSeconds", Integer.class, 0));
        config.getMapConfigs().put(contextName, riskAssessmentMapConfig);
        // Values of the entity class are written through the Smile serializer under type id 1,
        // while other types keep Hazelcast's default serialization.
        config.getSerializationConfig().getSerializerConfigs().add(new SerializerConfig()
                .setTypeClass(entityClass)
                .setImplementation(new CustomSmileSerializer<>(entityClass, objectMapper(), 1)));
    }

    HazelcastInstance createInstance(Environment environment) {
        Config config = new Config();
        configure(config, environment);
        return Hazelcast.newHazelcastInstance(config);
    }
}
