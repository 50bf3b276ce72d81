package wellalia;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Chorder {
    private static final Descriptors.Descriptor internal_static_wellalia_OrderListRequest_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_wellalia_OrderListRequest_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_wellalia_OrderListResponse_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_wellalia_OrderListResponse_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_wellalia_OrderList_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_wellalia_OrderList_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    private Chorder() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = {"\n\rchorder.proto\u0012\u0007protogo\u001a\fcommon.proto\"c\n\u0010OrderListRequest\u0012\u0010\n\bstore_id\u0018\u0001 \u0001(\u0005\u0012\u0013\n\u000bpromoter_id\u0018\u0002 \u0001(\t\u0012\f\n\u0004kind\u0018\u0003 \u0001(\u0005\u0012\f\n\u0004page\u0018\u0004 \u0001(\u0005\u0012\f\n\u0004size\u0018\u0005 \u0001(\u0005\"i\n\u0011OrderListResponse\u0012#\n\u0004base\u0018\u0001 \u0001(\u000b2\u0015.protogo.BaseResponse\u0012 \n\u0004data\u0018\u0002 \u0003(\u000b2\u0012.protogo.OrderList\u0012\r\n\u0005total\u0018\u0003 \u0001(\u0005\"\u00b8\u0001\n\tOrderList\u0012\f\n\u0004icon\u0018\u0001 \u0001(\t\u0012\u0011\n\tnick_name\u0018\u0002 \u0001(\t\u0012\u0014\n\forder_status\u0018\u0003 \u0001(\u0005\u0012\u000f\n\u0007picture\u0018\u0004 \u0003(\t\u0012\u0013\n\u000bmarket_name\u0018\u0005 \u0001(\t\u0012\u0014\n\forder_amount\u0018\u0006 \u0001(\t\u0012\u000e\n\u0006number\u0018\u0007 \u0001(\u0005\u0012\u0012\n\norder_code\u0018\b \u0001(\t\u0012\u0014\n\fstore_income\u0018\t \u0001(\tb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                Chorder.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{Common.getDescriptor()}, assigner);
        internal_static_wellalia_OrderListRequest_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        internal_static_wellalia_OrderListRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_wellalia_OrderListRequest_descriptor, new String[]{"StoreId", "PromoterId", "Kind", "Page", "Size"});
        internal_static_wellalia_OrderListResponse_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
        internal_static_wellalia_OrderListResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_wellalia_OrderListResponse_descriptor, new String[]{"Base", "Data", "Total"});
        internal_static_wellalia_OrderList_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(2);
        internal_static_wellalia_OrderList_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_wellalia_OrderList_descriptor, new String[]{"Icon", "NickName", "OrderStatus", "Picture", "MarketName", "OrderAmount", "Number", "OrderCode", "StoreIncome"});
        Common.getDescriptor();
    }

    public interface OrderListOrBuilder extends MessageOrBuilder {
        String getIcon();

        ByteString getIconBytes();

        String getNickName();

        ByteString getNickNameBytes();

        int getOrderStatus();

        List<String> getPictureList();

        int getPictureCount();

        String getPicture(int i);

        ByteString getPictureBytes(int i);

        String getMarketName();

        ByteString getMarketNameBytes();

        String getOrderAmount();

        ByteString getOrderAmountBytes();

        int getNumber();

        String getOrderCode();

        ByteString getOrderCodeBytes();

        String getStoreIncome();

        ByteString getStoreIncomeBytes();
    }

    public interface OrderListResponseOrBuilder extends MessageOrBuilder {
        boolean hasBase();

        Common.BaseResponse getBase();

        Common.BaseResponseOrBuilder getBaseOrBuilder();

        List<OrderList> getDataList();

        OrderList getData(int i);

        int getDataCount();

        List<? extends OrderListOrBuilder> getDataOrBuilderList();

        OrderListOrBuilder getDataOrBuilder(int i);

        int getTotal();
    }

    public interface OrderListRequestOrBuilder extends MessageOrBuilder {
        int getStoreId();

        String getPromoterId();

        ByteString getPromoterIdBytes();

        int getKind();

        int getPage();

        int getSize();
    }

    public static final class OrderList extends GeneratedMessageV3 implements OrderListOrBuilder {
        public static final int ICON_FIELD_NUMBER = 1;
        public static final int NICK_NAME_FIELD_NUMBER = 2;
        public static final int ORDER_STATUS_FIELD_NUMBER = 3;
        public static final int PICTURE_FIELD_NUMBER = 4;
        public static final int MARKET_NAME_FIELD_NUMBER = 5;
        public static final int ORDER_AMOUNT_FIELD_NUMBER = 6;
        public static final int NUMBER_FIELD_NUMBER = 7;
        public static final int ORDER_CODE_FIELD_NUMBER = 8;
        public static final int STORE_INCOME_FIELD_NUMBER = 9;
        private static final long serialVersionUID = 0;
        private static final OrderList DEFAULT_INSTANCE = new OrderList();
        private static final Parser<OrderList> PARSER = new AbstractParser<OrderList>() {
            public OrderList parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new OrderList(input, extensionRegistry);
            }
        };
        private int bitField0_;
        private volatile Object icon_;
        private volatile Object nickName_;
        private int orderStatus_;
        private LazyStringList picture_;
        private volatile Object marketName_;
        private volatile Object orderAmount_;
        private int number_;
        private volatile Object orderCode_;
        private volatile Object storeIncome_;
        private byte memoizedIsInitialized;

        private OrderList(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private OrderList() {
            this.memoizedIsInitialized = -1;
            this.icon_ = "";
            this.nickName_ = "";
            this.orderStatus_ = 0;
            this.picture_ = LazyStringArrayList.EMPTY;
            this.marketName_ = "";
            this.orderAmount_ = "";
            this.number_ = 0;
            this.orderCode_ = "";
            this.storeIncome_ = "";
        }

        private OrderList(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while (true) {
                        while (!done) {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    this.icon_ = input.readStringRequireUtf8();
                                    break;
                                case 18:
                                    this.nickName_ = input.readStringRequireUtf8();
                                    break;
                                case 24:
                                    this.orderStatus_ = input.readInt32();
                                    break;
                                case 34:
                                    String s = input.readStringRequireUtf8();
                                    if ((mutable_bitField0_ & 8) != 8) {
                                        this.picture_ = new LazyStringArrayList();
                                        mutable_bitField0_ |= 8;
                                    }

                                    this.picture_.add(s);
                                    break;
                                case 42:
                                    this.marketName_ = input.readStringRequireUtf8();
                                    break;
                                case 50:
                                    this.orderAmount_ = input.readStringRequireUtf8();
                                    break;
                                case 56:
                                    this.number_ = input.readInt32();
                                    break;
                                case 66:
                                    this.orderCode_ = input.readStringRequireUtf8();
                                    break;
                                case 74:
                                    this.storeIncome_ = input.readStringRequireUtf8();
                                    break;
                                default:
                                    if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                        done = true;
                                    }
                            }
                        }
                        break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    if ((mutable_bitField0_ & 8) == 8) {
                        this.picture_ = this.picture_.getUnmodifiableView();
                    }

                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return Chorder.internal_static_wellalia_OrderList_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Chorder.internal_static_wellalia_OrderList_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(OrderList.class, OrderList.Builder.class);
        }

        public static OrderList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<OrderList> parser() {
            return PARSER;
        }

        public static OrderList.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static OrderList.Builder newBuilder(OrderList prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static OrderList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (OrderList) PARSER.parseFrom(data);
        }

        public static OrderList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderList) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderList parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (OrderList) PARSER.parseFrom(data);
        }

        public static OrderList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderList) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (OrderList) PARSER.parseFrom(data);
        }

        public static OrderList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderList) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderList parseFrom(InputStream input) throws IOException {
            return (OrderList) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static OrderList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderList) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static OrderList parseDelimitedFrom(InputStream input) throws IOException {
            return (OrderList) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static OrderList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderList) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static OrderList parseFrom(CodedInputStream input) throws IOException {
            return (OrderList) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static OrderList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderList) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public String getIcon() {
            Object ref = this.icon_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.icon_ = s;
                return s;
            }
        }

        public ByteString getIconBytes() {
            Object ref = this.icon_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.icon_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public String getNickName() {
            Object ref = this.nickName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.nickName_ = s;
                return s;
            }
        }

        public ByteString getNickNameBytes() {
            Object ref = this.nickName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.nickName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public int getOrderStatus() {
            return this.orderStatus_;
        }

        public ProtocolStringList getPictureList() {
            return this.picture_;
        }

        public int getPictureCount() {
            return this.picture_.size();
        }

        public String getPicture(int index) {
            return (String) this.picture_.get(index);
        }

        public ByteString getPictureBytes(int index) {
            return this.picture_.getByteString(index);
        }

        public String getMarketName() {
            Object ref = this.marketName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.marketName_ = s;
                return s;
            }
        }

        public ByteString getMarketNameBytes() {
            Object ref = this.marketName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.marketName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public String getOrderAmount() {
            Object ref = this.orderAmount_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.orderAmount_ = s;
                return s;
            }
        }

        public ByteString getOrderAmountBytes() {
            Object ref = this.orderAmount_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.orderAmount_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public int getNumber() {
            return this.number_;
        }

        public String getOrderCode() {
            Object ref = this.orderCode_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.orderCode_ = s;
                return s;
            }
        }

        public ByteString getOrderCodeBytes() {
            Object ref = this.orderCode_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.orderCode_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public String getStoreIncome() {
            Object ref = this.storeIncome_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.storeIncome_ = s;
                return s;
            }
        }

        public ByteString getStoreIncomeBytes() {
            Object ref = this.storeIncome_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.storeIncome_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getIconBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.icon_);
            }

            if (!this.getNickNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.nickName_);
            }

            if (this.orderStatus_ != 0) {
                output.writeInt32(3, this.orderStatus_);
            }

            for (int i = 0; i < this.picture_.size(); ++i) {
                GeneratedMessageV3.writeString(output, 4, this.picture_.getRaw(i));
            }

            if (!this.getMarketNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, this.marketName_);
            }

            if (!this.getOrderAmountBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 6, this.orderAmount_);
            }

            if (this.number_ != 0) {
                output.writeInt32(7, this.number_);
            }

            if (!this.getOrderCodeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 8, this.orderCode_);
            }

            if (!this.getStoreIncomeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 9, this.storeIncome_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getIconBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.icon_);
                }

                if (!this.getNickNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.nickName_);
                }

                if (this.orderStatus_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.orderStatus_);
                }

                int dataSize = 0;

                for (int i = 0; i < this.picture_.size(); ++i) {
                    dataSize += computeStringSizeNoTag(this.picture_.getRaw(i));
                }

                size += dataSize;
                size += 1 * this.getPictureList().size();
                if (!this.getMarketNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(5, this.marketName_);
                }

                if (!this.getOrderAmountBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(6, this.orderAmount_);
                }

                if (this.number_ != 0) {
                    size += CodedOutputStream.computeInt32Size(7, this.number_);
                }

                if (!this.getOrderCodeBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(8, this.orderCode_);
                }

                if (!this.getStoreIncomeBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(9, this.storeIncome_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof OrderList)) {
                return super.equals(obj);
            } else {
                OrderList other = (OrderList) obj;
                boolean result = true;
                result = result && this.getIcon().equals(other.getIcon());
                result = result && this.getNickName().equals(other.getNickName());
                result = result && this.getOrderStatus() == other.getOrderStatus();
                result = result && this.getPictureList().equals(other.getPictureList());
                result = result && this.getMarketName().equals(other.getMarketName());
                result = result && this.getOrderAmount().equals(other.getOrderAmount());
                result = result && this.getNumber() == other.getNumber();
                result = result && this.getOrderCode().equals(other.getOrderCode());
                result = result && this.getStoreIncome().equals(other.getStoreIncome());
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getIcon().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getNickName().hashCode();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getOrderStatus();
                if (this.getPictureCount() > 0) {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + this.getPictureList().hashCode();
                }

                hash = 37 * hash + 5;
                hash = 53 * hash + this.getMarketName().hashCode();
                hash = 37 * hash + 6;
                hash = 53 * hash + this.getOrderAmount().hashCode();
                hash = 37 * hash + 7;
                hash = 53 * hash + this.getNumber();
                hash = 37 * hash + 8;
                hash = 53 * hash + this.getOrderCode().hashCode();
                hash = 37 * hash + 9;
                hash = 53 * hash + this.getStoreIncome().hashCode();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public OrderList.Builder newBuilderForType() {
            return newBuilder();
        }

        public OrderList.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new OrderList.Builder() : (new OrderList.Builder()).mergeFrom(this);
        }

        protected OrderList.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new OrderList.Builder(parent);
        }

        public Parser<OrderList> getParserForType() {
            return PARSER;
        }

        public OrderList getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements OrderListOrBuilder {
            private int bitField0_;
            private Object icon_;
            private Object nickName_;
            private int orderStatus_;
            private LazyStringList picture_;
            private Object marketName_;
            private Object orderAmount_;
            private int number_;
            private Object orderCode_;
            private Object storeIncome_;

            public static final Descriptors.Descriptor getDescriptor() {
                return Chorder.internal_static_wellalia_OrderList_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return Chorder.internal_static_wellalia_OrderList_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(OrderList.class, OrderList.Builder.class);
            }

            private Builder() {
                this.icon_ = "";
                this.nickName_ = "";
                this.picture_ = LazyStringArrayList.EMPTY;
                this.marketName_ = "";
                this.orderAmount_ = "";
                this.orderCode_ = "";
                this.storeIncome_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.icon_ = "";
                this.nickName_ = "";
                this.picture_ = LazyStringArrayList.EMPTY;
                this.marketName_ = "";
                this.orderAmount_ = "";
                this.orderCode_ = "";
                this.storeIncome_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (OrderList.alwaysUseFieldBuilders) {
                    ;
                }

            }

            public Builder clear() {
                super.clear();
                this.icon_ = "";
                this.nickName_ = "";
                this.orderStatus_ = 0;
                this.picture_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -9;
                this.marketName_ = "";
                this.orderAmount_ = "";
                this.number_ = 0;
                this.orderCode_ = "";
                this.storeIncome_ = "";
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return Chorder.internal_static_wellalia_OrderList_descriptor;
            }

            public OrderList getDefaultInstanceForType() {
                return OrderList.getDefaultInstance();
            }

            public OrderList build() {
                OrderList result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public OrderList buildPartial() {
                OrderList result = new OrderList(this);
                result.icon_ = this.icon_;
                result.nickName_ = this.nickName_;
                result.orderStatus_ = this.orderStatus_;
                if ((this.bitField0_ & 8) == 8) {
                    this.picture_ = this.picture_.getUnmodifiableView();
                    this.bitField0_ &= -9;
                }

                result.picture_ = this.picture_;
                result.marketName_ = this.marketName_;
                result.orderAmount_ = this.orderAmount_;
                result.number_ = this.number_;
                result.orderCode_ = this.orderCode_;
                result.storeIncome_ = this.storeIncome_;
                result.bitField0_ = 0;
                this.onBuilt();
                return result;
            }

            public OrderList.Builder clone() {
                return (OrderList.Builder) super.clone();
            }

            public OrderList.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (OrderList.Builder) super.setField(field, value);
            }

            public OrderList.Builder clearField(Descriptors.FieldDescriptor field) {
                return (OrderList.Builder) super.clearField(field);
            }

            public OrderList.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (OrderList.Builder) super.clearOneof(oneof);
            }

            public OrderList.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (OrderList.Builder) super.setRepeatedField(field, index, value);
            }

            public OrderList.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (OrderList.Builder) super.addRepeatedField(field, value);
            }

            public OrderList.Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof OrderList) {
                    return this.mergeFrom((OrderList) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public OrderList.Builder mergeFrom(OrderList other) {
                if (other == OrderList.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getIcon().isEmpty()) {
                        this.icon_ = other.icon_;
                        this.onChanged();
                    }

                    if (!other.getNickName().isEmpty()) {
                        this.nickName_ = other.nickName_;
                        this.onChanged();
                    }

                    if (other.getOrderStatus() != 0) {
                        this.setOrderStatus(other.getOrderStatus());
                    }

                    if (!other.picture_.isEmpty()) {
                        if (this.picture_.isEmpty()) {
                            this.picture_ = other.picture_;
                            this.bitField0_ &= -9;
                        } else {
                            this.ensurePictureIsMutable();
                            this.picture_.addAll(other.picture_);
                        }

                        this.onChanged();
                    }

                    if (!other.getMarketName().isEmpty()) {
                        this.marketName_ = other.marketName_;
                        this.onChanged();
                    }

                    if (!other.getOrderAmount().isEmpty()) {
                        this.orderAmount_ = other.orderAmount_;
                        this.onChanged();
                    }

                    if (other.getNumber() != 0) {
                        this.setNumber(other.getNumber());
                    }

                    if (!other.getOrderCode().isEmpty()) {
                        this.orderCode_ = other.orderCode_;
                        this.onChanged();
                    }

                    if (!other.getStoreIncome().isEmpty()) {
                        this.storeIncome_ = other.storeIncome_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public OrderList.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                OrderList parsedMessage = null;

                try {
                    parsedMessage = (OrderList) OrderList.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (OrderList) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public String getIcon() {
                Object ref = this.icon_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.icon_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getIconBytes() {
                Object ref = this.icon_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.icon_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public OrderList.Builder setIcon(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.icon_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder clearIcon() {
                this.icon_ = OrderList.getDefaultInstance().getIcon();
                this.onChanged();
                return this;
            }

            public OrderList.Builder setIconBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.icon_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getNickName() {
                Object ref = this.nickName_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.nickName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getNickNameBytes() {
                Object ref = this.nickName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.nickName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public OrderList.Builder setNickName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.nickName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder clearNickName() {
                this.nickName_ = OrderList.getDefaultInstance().getNickName();
                this.onChanged();
                return this;
            }

            public OrderList.Builder setNickNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.nickName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public int getOrderStatus() {
                return this.orderStatus_;
            }

            public OrderList.Builder setOrderStatus(int value) {
                this.orderStatus_ = value;
                this.onChanged();
                return this;
            }

            public OrderList.Builder clearOrderStatus() {
                this.orderStatus_ = 0;
                this.onChanged();
                return this;
            }

            private void ensurePictureIsMutable() {
                if ((this.bitField0_ & 8) != 8) {
                    this.picture_ = new LazyStringArrayList(this.picture_);
                    this.bitField0_ |= 8;
                }

            }

            public ProtocolStringList getPictureList() {
                return this.picture_.getUnmodifiableView();
            }

            public int getPictureCount() {
                return this.picture_.size();
            }

            public String getPicture(int index) {
                return (String) this.picture_.get(index);
            }

            public ByteString getPictureBytes(int index) {
                return this.picture_.getByteString(index);
            }

            public OrderList.Builder setPicture(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.ensurePictureIsMutable();
                    this.picture_.set(index, value);
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder addPicture(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.ensurePictureIsMutable();
                    this.picture_.add(value);
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder addAllPicture(Iterable<String> values) {
                this.ensurePictureIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.picture_);
                this.onChanged();
                return this;
            }

            public OrderList.Builder clearPicture() {
                this.picture_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -9;
                this.onChanged();
                return this;
            }

            public OrderList.Builder addPictureBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.ensurePictureIsMutable();
                    this.picture_.add(value);
                    this.onChanged();
                    return this;
                }
            }

            public String getMarketName() {
                Object ref = this.marketName_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.marketName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getMarketNameBytes() {
                Object ref = this.marketName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.marketName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public OrderList.Builder setMarketName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.marketName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder clearMarketName() {
                this.marketName_ = OrderList.getDefaultInstance().getMarketName();
                this.onChanged();
                return this;
            }

            public OrderList.Builder setMarketNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.marketName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getOrderAmount() {
                Object ref = this.orderAmount_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.orderAmount_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getOrderAmountBytes() {
                Object ref = this.orderAmount_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.orderAmount_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public OrderList.Builder setOrderAmount(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.orderAmount_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder clearOrderAmount() {
                this.orderAmount_ = OrderList.getDefaultInstance().getOrderAmount();
                this.onChanged();
                return this;
            }

            public OrderList.Builder setOrderAmountBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.orderAmount_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public int getNumber() {
                return this.number_;
            }

            public OrderList.Builder setNumber(int value) {
                this.number_ = value;
                this.onChanged();
                return this;
            }

            public OrderList.Builder clearNumber() {
                this.number_ = 0;
                this.onChanged();
                return this;
            }

            public String getOrderCode() {
                Object ref = this.orderCode_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.orderCode_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getOrderCodeBytes() {
                Object ref = this.orderCode_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.orderCode_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public OrderList.Builder setOrderCode(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.orderCode_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder clearOrderCode() {
                this.orderCode_ = OrderList.getDefaultInstance().getOrderCode();
                this.onChanged();
                return this;
            }

            public OrderList.Builder setOrderCodeBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.orderCode_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getStoreIncome() {
                Object ref = this.storeIncome_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.storeIncome_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getStoreIncomeBytes() {
                Object ref = this.storeIncome_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.storeIncome_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public OrderList.Builder setStoreIncome(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.storeIncome_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OrderList.Builder clearStoreIncome() {
                this.storeIncome_ = OrderList.getDefaultInstance().getStoreIncome();
                this.onChanged();
                return this;
            }

            public OrderList.Builder setStoreIncomeBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.storeIncome_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final OrderList.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (OrderList.Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final OrderList.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (OrderList.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class OrderListResponse extends GeneratedMessageV3 implements OrderListResponseOrBuilder {
        public static final int BASE_FIELD_NUMBER = 1;
        public static final int DATA_FIELD_NUMBER = 2;
        public static final int TOTAL_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0;
        private static final OrderListResponse DEFAULT_INSTANCE = new OrderListResponse();
        private static final Parser<OrderListResponse> PARSER = new AbstractParser<OrderListResponse>() {
            public OrderListResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new OrderListResponse(input, extensionRegistry);
            }
        };
        private int bitField0_;
        private Common.BaseResponse base_;
        private List<OrderList> data_;
        private int total_;
        private byte memoizedIsInitialized;

        private OrderListResponse(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private OrderListResponse() {
            this.memoizedIsInitialized = -1;
            this.data_ = Collections.emptyList();
            this.total_ = 0;
        }

        private OrderListResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                Common.BaseResponse.Builder subBuilder = null;
                                if (this.base_ != null) {
                                    subBuilder = this.base_.toBuilder();
                                }

                                this.base_ = input.readMessage(Common.BaseResponse.parser(), extensionRegistry);
                                // merge a repeated occurrence into the earlier value
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.base_);
                                    this.base_ = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 18:
                                if ((mutable_bitField0_ & 2) != 2) {
                                    this.data_ = new ArrayList<>();
                                    mutable_bitField0_ |= 2;
                                }

                                this.data_.add(input.readMessage(OrderList.parser(), extensionRegistry));
                                break;
                            case 24:
                                this.total_ = input.readInt32();
                                break;
                            default:
                                if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    if ((mutable_bitField0_ & 2) == 2) {
                        this.data_ = Collections.unmodifiableList(this.data_);
                    }

                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return Chorder.internal_static_wellalia_OrderListResponse_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Chorder.internal_static_wellalia_OrderListResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(OrderListResponse.class, OrderListResponse.Builder.class);
        }

        public static OrderListResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<OrderListResponse> parser() {
            return PARSER;
        }

        public static OrderListResponse.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static OrderListResponse.Builder newBuilder(OrderListResponse prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static OrderListResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (OrderListResponse) PARSER.parseFrom(data);
        }

        public static OrderListResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderListResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderListResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (OrderListResponse) PARSER.parseFrom(data);
        }

        public static OrderListResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderListResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderListResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (OrderListResponse) PARSER.parseFrom(data);
        }

        public static OrderListResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderListResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderListResponse parseFrom(InputStream input) throws IOException {
            return (OrderListResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static OrderListResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderListResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static OrderListResponse parseDelimitedFrom(InputStream input) throws IOException {
            return (OrderListResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static OrderListResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderListResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static OrderListResponse parseFrom(CodedInputStream input) throws IOException {
            return (OrderListResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static OrderListResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderListResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public boolean hasBase() {
            return this.base_ != null;
        }

        public Common.BaseResponse getBase() {
            return this.base_ == null ? Common.BaseResponse.getDefaultInstance() : this.base_;
        }

        public Common.BaseResponseOrBuilder getBaseOrBuilder() {
            return this.getBase();
        }

        public List<OrderList> getDataList() {
            return this.data_;
        }

        public List<? extends OrderListOrBuilder> getDataOrBuilderList() {
            return this.data_;
        }

        public int getDataCount() {
            return this.data_.size();
        }

        public OrderList getData(int index) {
            return (OrderList) this.data_.get(index);
        }

        public OrderListOrBuilder getDataOrBuilder(int index) {
            return (OrderListOrBuilder) this.data_.get(index);
        }

        public int getTotal() {
            return this.total_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.base_ != null) {
                output.writeMessage(1, this.getBase());
            }

            for (int i = 0; i < this.data_.size(); ++i) {
                output.writeMessage(2, this.data_.get(i));
            }

            if (this.total_ != 0) {
                output.writeInt32(3, this.total_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.base_ != null) {
                    size += CodedOutputStream.computeMessageSize(1, this.getBase());
                }

                for (int i = 0; i < this.data_.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(2, this.data_.get(i));
                }

                if (this.total_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.total_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof OrderListResponse)) {
                return super.equals(obj);
            } else {
                OrderListResponse other = (OrderListResponse) obj;
                boolean result = true;
                result = result && this.hasBase() == other.hasBase();
                if (this.hasBase()) {
                    result = result && this.getBase().equals(other.getBase());
                }

                result = result && this.getDataList().equals(other.getDataList());
                result = result && this.getTotal() == other.getTotal();
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.hasBase()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getBase().hashCode();
                }

                if (this.getDataCount() > 0) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getDataList().hashCode();
                }

                hash = 37 * hash + 3;
                hash = 53 * hash + this.getTotal();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public OrderListResponse.Builder newBuilderForType() {
            return newBuilder();
        }

        public OrderListResponse.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new OrderListResponse.Builder() : (new OrderListResponse.Builder()).mergeFrom(this);
        }

        protected OrderListResponse.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new OrderListResponse.Builder(parent);
        }

        public Parser<OrderListResponse> getParserForType() {
            return PARSER;
        }

        public OrderListResponse getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements OrderListResponseOrBuilder {
            private int bitField0_;
            private Common.BaseResponse base_;
            private SingleFieldBuilderV3<Common.BaseResponse, Common.BaseResponse.Builder, Common.BaseResponseOrBuilder> baseBuilder_;
            private List<OrderList> data_;
            private RepeatedFieldBuilderV3<OrderList, OrderList.Builder, OrderListOrBuilder> dataBuilder_;
            private int total_;

            public static final Descriptors.Descriptor getDescriptor() {
                return Chorder.internal_static_wellalia_OrderListResponse_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return Chorder.internal_static_wellalia_OrderListResponse_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(OrderListResponse.class, OrderListResponse.Builder.class);
            }

            private Builder() {
                this.base_ = null;
                this.data_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.base_ = null;
                this.data_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (OrderListResponse.alwaysUseFieldBuilders) {
                    this.getDataFieldBuilder();
                }

            }

            public Builder clear() {
                super.clear();
                if (this.baseBuilder_ == null) {
                    this.base_ = null;
                } else {
                    this.base_ = null;
                    this.baseBuilder_ = null;
                }

                if (this.dataBuilder_ == null) {
                    this.data_ = Collections.emptyList();
                    this.bitField0_ &= -3;
                } else {
                    this.dataBuilder_.clear();
                }

                this.total_ = 0;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return Chorder.internal_static_wellalia_OrderListResponse_descriptor;
            }

            public OrderListResponse getDefaultInstanceForType() {
                return OrderListResponse.getDefaultInstance();
            }

            public OrderListResponse build() {
                OrderListResponse result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public OrderListResponse buildPartial() {
                OrderListResponse result = new OrderListResponse(this);
                if (this.baseBuilder_ == null) {
                    result.base_ = this.base_;
                } else {
                    result.base_ = (Common.BaseResponse) this.baseBuilder_.build();
                }

                if (this.dataBuilder_ == null) {
                    if ((this.bitField0_ & 2) == 2) {
                        this.data_ = Collections.unmodifiableList(this.data_);
                        this.bitField0_ &= -3;
                    }

                    result.data_ = this.data_;
                } else {
                    result.data_ = this.dataBuilder_.build();
                }

                result.total_ = this.total_;
                result.bitField0_ = 0;
                this.onBuilt();
                return result;
            }

            public OrderListResponse.Builder clone() {
                return (OrderListResponse.Builder) super.clone();
            }

            public OrderListResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (OrderListResponse.Builder) super.setField(field, value);
            }

            public OrderListResponse.Builder clearField(Descriptors.FieldDescriptor field) {
                return (OrderListResponse.Builder) super.clearField(field);
            }

            public OrderListResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (OrderListResponse.Builder) super.clearOneof(oneof);
            }

            public OrderListResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (OrderListResponse.Builder) super.setRepeatedField(field, index, value);
            }

            public OrderListResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (OrderListResponse.Builder) super.addRepeatedField(field, value);
            }

            public OrderListResponse.Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof OrderListResponse) {
                    return this.mergeFrom((OrderListResponse) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public OrderListResponse.Builder mergeFrom(OrderListResponse other) {
                if (other == OrderListResponse.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasBase()) {
                        this.mergeBase(other.getBase());
                    }

                    if (this.dataBuilder_ == null) {
                        if (!other.data_.isEmpty()) {
                            if (this.data_.isEmpty()) {
                                this.data_ = other.data_;
                                this.bitField0_ &= -3;
                            } else {
                                this.ensureDataIsMutable();
                                this.data_.addAll(other.data_);
                            }

                            this.onChanged();
                        }
                    } else if (!other.data_.isEmpty()) {
                        if (this.dataBuilder_.isEmpty()) {
                            this.dataBuilder_.dispose();
                            this.dataBuilder_ = null;
                            this.data_ = other.data_;
                            this.bitField0_ &= -3;
                            this.dataBuilder_ = OrderListResponse.alwaysUseFieldBuilders ? this.getDataFieldBuilder() : null;
                        } else {
                            this.dataBuilder_.addAllMessages(other.data_);
                        }
                    }

                    if (other.getTotal() != 0) {
                        this.setTotal(other.getTotal());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public OrderListResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                OrderListResponse parsedMessage = null;

                try {
                    parsedMessage = (OrderListResponse) OrderListResponse.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (OrderListResponse) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasBase() {
                return this.baseBuilder_ == null && this.base_ == null ? false : true;
            }

            public Common.BaseResponse getBase() {
                if (this.baseBuilder_ == null) {
                    return this.base_ == null ? Common.BaseResponse.getDefaultInstance() : this.base_;
                } else {
                    return (Common.BaseResponse) this.baseBuilder_.getMessage();
                }
            }

            public OrderListResponse.Builder setBase(Common.BaseResponse value) {
                if (this.baseBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.base_ = value;
                    this.onChanged();
                } else {
                    this.baseBuilder_.setMessage(value);
                }

                return this;
            }

            public OrderListResponse.Builder setBase(Common.BaseResponse.Builder builderForValue) {
                if (this.baseBuilder_ == null) {
                    this.base_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.baseBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public OrderListResponse.Builder mergeBase(Common.BaseResponse value) {
                if (this.baseBuilder_ == null) {
                    if (this.base_ != null) {
                        this.base_ = Common.BaseResponse.newBuilder(this.base_).mergeFrom(value).buildPartial();
                    } else {
                        this.base_ = value;
                    }

                    this.onChanged();
                } else {
                    this.baseBuilder_.mergeFrom(value);
                }

                return this;
            }

            public OrderListResponse.Builder clearBase() {
                if (this.baseBuilder_ == null) {
                    this.base_ = null;
                    this.onChanged();
                } else {
                    this.base_ = null;
                    this.baseBuilder_ = null;
                }

                return this;
            }

            public Common.BaseResponse.Builder getBaseBuilder() {
                this.onChanged();
                return (Common.BaseResponse.Builder) this.getBaseFieldBuilder().getBuilder();
            }

            public Common.BaseResponseOrBuilder getBaseOrBuilder() {
                if (this.baseBuilder_ != null) {
                    return (Common.BaseResponseOrBuilder) this.baseBuilder_.getMessageOrBuilder();
                } else {
                    return this.base_ == null ? Common.BaseResponse.getDefaultInstance() : this.base_;
                }
            }

            private SingleFieldBuilderV3<Common.BaseResponse, Common.BaseResponse.Builder, Common.BaseResponseOrBuilder> getBaseFieldBuilder() {
                if (this.baseBuilder_ == null) {
                    this.baseBuilder_ = new SingleFieldBuilderV3<>(this.getBase(), this.getParentForChildren(), this.isClean());
                    this.base_ = null;
                }

                return this.baseBuilder_;
            }

            private void ensureDataIsMutable() {
                if ((this.bitField0_ & 2) != 2) {
                    this.data_ = new ArrayList<>(this.data_);
                    this.bitField0_ |= 2;
                }

            }

            public List<OrderList> getDataList() {
                return this.dataBuilder_ == null ? Collections.unmodifiableList(this.data_) : this.dataBuilder_.getMessageList();
            }

            public int getDataCount() {
                return this.dataBuilder_ == null ? this.data_.size() : this.dataBuilder_.getCount();
            }

            public OrderList getData(int index) {
                return this.dataBuilder_ == null ? (OrderList) this.data_.get(index) : (OrderList) this.dataBuilder_.getMessage(index);
            }

            public OrderListResponse.Builder setData(int index, OrderList value) {
                if (this.dataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureDataIsMutable();
                    this.data_.set(index, value);
                    this.onChanged();
                } else {
                    this.dataBuilder_.setMessage(index, value);
                }

                return this;
            }

            public OrderListResponse.Builder setData(int index, OrderList.Builder builderForValue) {
                if (this.dataBuilder_ == null) {
                    this.ensureDataIsMutable();
                    this.data_.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.dataBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public OrderListResponse.Builder addData(OrderList value) {
                if (this.dataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureDataIsMutable();
                    this.data_.add(value);
                    this.onChanged();
                } else {
                    this.dataBuilder_.addMessage(value);
                }

                return this;
            }

            public OrderListResponse.Builder addData(int index, OrderList value) {
                if (this.dataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureDataIsMutable();
                    this.data_.add(index, value);
                    this.onChanged();
                } else {
                    this.dataBuilder_.addMessage(index, value);
                }

                return this;
            }

            public OrderListResponse.Builder addData(OrderList.Builder builderForValue) {
                if (this.dataBuilder_ == null) {
                    this.ensureDataIsMutable();
                    this.data_.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.dataBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public OrderListResponse.Builder addData(int index, OrderList.Builder builderForValue) {
                if (this.dataBuilder_ == null) {
                    this.ensureDataIsMutable();
                    this.data_.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.dataBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public OrderListResponse.Builder addAllData(Iterable<? extends OrderList> values) {
                if (this.dataBuilder_ == null) {
                    this.ensureDataIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.data_);
                    this.onChanged();
                } else {
                    this.dataBuilder_.addAllMessages(values);
                }

                return this;
            }

            public OrderListResponse.Builder clearData() {
                if (this.dataBuilder_ == null) {
                    this.data_ = Collections.emptyList();
                    this.bitField0_ &= -3;
                    this.onChanged();
                } else {
                    this.dataBuilder_.clear();
                }

                return this;
            }

            public OrderListResponse.Builder removeData(int index) {
                if (this.dataBuilder_ == null) {
                    this.ensureDataIsMutable();
                    this.data_.remove(index);
                    this.onChanged();
                } else {
                    this.dataBuilder_.remove(index);
                }

                return this;
            }

            public OrderList.Builder getDataBuilder(int index) {
                return (OrderList.Builder) this.getDataFieldBuilder().getBuilder(index);
            }

            public OrderListOrBuilder getDataOrBuilder(int index) {
                return this.dataBuilder_ == null ? (OrderListOrBuilder) this.data_.get(index) : (OrderListOrBuilder) this.dataBuilder_.getMessageOrBuilder(index);
            }

            public List<? extends OrderListOrBuilder> getDataOrBuilderList() {
                return this.dataBuilder_ != null ? this.dataBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.data_);
            }

            public OrderList.Builder addDataBuilder() {
                return (OrderList.Builder) this.getDataFieldBuilder().addBuilder(OrderList.getDefaultInstance());
            }

            public OrderList.Builder addDataBuilder(int index) {
                return (OrderList.Builder) this.getDataFieldBuilder().addBuilder(index, OrderList.getDefaultInstance());
            }

            public List<OrderList.Builder> getDataBuilderList() {
                return this.getDataFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<OrderList, OrderList.Builder, OrderListOrBuilder> getDataFieldBuilder() {
                if (this.dataBuilder_ == null) {
                    this.dataBuilder_ = new RepeatedFieldBuilderV3<>(this.data_, (this.bitField0_ & 2) == 2, this.getParentForChildren(), this.isClean());
                    this.data_ = null;
                }

                return this.dataBuilder_;
            }

            public int getTotal() {
                return this.total_;
            }

            public OrderListResponse.Builder setTotal(int value) {
                this.total_ = value;
                this.onChanged();
                return this;
            }

            public OrderListResponse.Builder clearTotal() {
                this.total_ = 0;
                this.onChanged();
                return this;
            }

            public final OrderListResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (OrderListResponse.Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final OrderListResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (OrderListResponse.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class OrderListRequest extends GeneratedMessageV3 implements OrderListRequestOrBuilder {
        public static final int STORE_ID_FIELD_NUMBER = 1;
        public static final int PROMOTER_ID_FIELD_NUMBER = 2;
        public static final int KIND_FIELD_NUMBER = 3;
        public static final int PAGE_FIELD_NUMBER = 4;
        public static final int SIZE_FIELD_NUMBER = 5;
        private static final long serialVersionUID = 0;
        private static final OrderListRequest DEFAULT_INSTANCE = new OrderListRequest();
        private static final Parser<OrderListRequest> PARSER = new AbstractParser<OrderListRequest>() {
            public OrderListRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new OrderListRequest(input, extensionRegistry);
            }
        };
        private int storeId_;
        private volatile Object promoterId_;
        private int kind_;
        private int page_;
        private int size_;
        private byte memoizedIsInitialized;

        private OrderListRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private OrderListRequest() {
            this.memoizedIsInitialized = -1;
            this.storeId_ = 0;
            this.promoterId_ = "";
            this.kind_ = 0;
            this.page_ = 0;
            this.size_ = 0;
        }

        private OrderListRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.storeId_ = input.readInt32();
                                break;
                            case 18:
                                this.promoterId_ = input.readStringRequireUtf8();
                                break;
                            case 24:
                                this.kind_ = input.readInt32();
                                break;
                            case 32:
                                this.page_ = input.readInt32();
                                break;
                            case 40:
                                this.size_ = input.readInt32();
                                break;
                            default:
                                if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return Chorder.internal_static_wellalia_OrderListRequest_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Chorder.internal_static_wellalia_OrderListRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(OrderListRequest.class, OrderListRequest.Builder.class);
        }

        public static OrderListRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<OrderListRequest> parser() {
            return PARSER;
        }

        public static OrderListRequest.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static OrderListRequest.Builder newBuilder(OrderListRequest prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static OrderListRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (OrderListRequest) PARSER.parseFrom(data);
        }

        public static OrderListRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderListRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderListRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (OrderListRequest) PARSER.parseFrom(data);
        }

        public static OrderListRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderListRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderListRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (OrderListRequest) PARSER.parseFrom(data);
        }

        public static OrderListRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (OrderListRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static OrderListRequest parseFrom(InputStream input) throws IOException {
            return (OrderListRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static OrderListRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderListRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static OrderListRequest parseDelimitedFrom(InputStream input) throws IOException {
            return (OrderListRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static OrderListRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderListRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static OrderListRequest parseFrom(CodedInputStream input) throws IOException {
            return (OrderListRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static OrderListRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return (OrderListRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public int getStoreId() {
            return this.storeId_;
        }

        public String getPromoterId() {
            Object ref = this.promoterId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.promoterId_ = s;
                return s;
            }
        }

        public ByteString getPromoterIdBytes() {
            Object ref = this.promoterId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.promoterId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public int getKind() {
            return this.kind_;
        }

        public int getPage() {
            return this.page_;
        }

        public int getSize() {
            return this.size_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.storeId_ != 0) {
                output.writeInt32(1, this.storeId_);
            }

            if (!this.getPromoterIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.promoterId_);
            }

            if (this.kind_ != 0) {
                output.writeInt32(3, this.kind_);
            }

            if (this.page_ != 0) {
                output.writeInt32(4, this.page_);
            }

            if (this.size_ != 0) {
                output.writeInt32(5, this.size_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.storeId_ != 0) {
                    size += CodedOutputStream.computeInt32Size(1, this.storeId_);
                }

                if (!this.getPromoterIdBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.promoterId_);
                }

                if (this.kind_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.kind_);
                }

                if (this.page_ != 0) {
                    size += CodedOutputStream.computeInt32Size(4, this.page_);
                }

                if (this.size_ != 0) {
                    size += CodedOutputStream.computeInt32Size(5, this.size_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof OrderListRequest)) {
                return super.equals(obj);
            } else {
                OrderListRequest other = (OrderListRequest) obj;
                boolean result = true;
                result = result && this.getStoreId() == other.getStoreId();
                result = result && this.getPromoterId().equals(other.getPromoterId());
                result = result && this.getKind() == other.getKind();
                result = result && this.getPage() == other.getPage();
                result = result && this.getSize() == other.getSize();
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getStoreId();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getPromoterId().hashCode();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getKind();
                hash = 37 * hash + 4;
                hash = 53 * hash + this.getPage();
                hash = 37 * hash + 5;
                hash = 53 * hash + this.getSize();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public OrderListRequest.Builder newBuilderForType() {
            return newBuilder();
        }

        public OrderListRequest.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new OrderListRequest.Builder() : (new OrderListRequest.Builder()).mergeFrom(this);
        }

        protected OrderListRequest.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new OrderListRequest.Builder(parent);
        }

        public Parser<OrderListRequest> getParserForType() {
            return PARSER;
        }

        public OrderListRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements OrderListRequestOrBuilder {
            private int storeId_;
            private Object promoterId_;
            private int kind_;
            private int page_;
            private int size_;

            public static final Descriptors.Descriptor getDescriptor() {
                return Chorder.internal_static_wellalia_OrderListRequest_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return Chorder.internal_static_wellalia_OrderListRequest_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(OrderListRequest.class, OrderListRequest.Builder.class);
            }

            private Builder() {
                this.promoterId_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.promoterId_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (OrderListRequest.alwaysUseFieldBuilders) {
                    ;
                }

            }

            public Builder clear() {
                super.clear();
                this.storeId_ = 0;
                this.promoterId_ = "";
                this.kind_ = 0;
                this.page_ = 0;
                this.size_ = 0;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return Chorder.internal_static_wellalia_OrderListRequest_descriptor;
            }

            public OrderListRequest getDefaultInstanceForType() {
                return OrderListRequest.getDefaultInstance();
            }

            public OrderListRequest build() {
                OrderListRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public OrderListRequest buildPartial() {
                OrderListRequest result = new OrderListRequest(this);
                result.storeId_ = this.storeId_;
                result.promoterId_ = this.promoterId_;
                result.kind_ = this.kind_;
                result.page_ = this.page_;
                result.size_ = this.size_;
                this.onBuilt();
                return result;
            }

            public OrderListRequest.Builder clone() {
                return (OrderListRequest.Builder) super.clone();
            }

            public OrderListRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (OrderListRequest.Builder) super.setField(field, value);
            }

            public OrderListRequest.Builder clearField(Descriptors.FieldDescriptor field) {
                return (OrderListRequest.Builder) super.clearField(field);
            }

            public OrderListRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (OrderListRequest.Builder) super.clearOneof(oneof);
            }

            public OrderListRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (OrderListRequest.Builder) super.setRepeatedField(field, index, value);
            }

            public OrderListRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (OrderListRequest.Builder) super.addRepeatedField(field, value);
            }

            public OrderListRequest.Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof OrderListRequest) {
                    return this.mergeFrom((OrderListRequest) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public OrderListRequest.Builder mergeFrom(OrderListRequest other) {
                if (other == OrderListRequest.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getStoreId() != 0) {
                        this.setStoreId(other.getStoreId());
                    }

                    if (!other.getPromoterId().isEmpty()) {
                        this.promoterId_ = other.promoterId_;
                        this.onChanged();
                    }

                    if (other.getKind() != 0) {
                        this.setKind(other.getKind());
                    }

                    if (other.getPage() != 0) {
                        this.setPage(other.getPage());
                    }

                    if (other.getSize() != 0) {
                        this.setSize(other.getSize());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public OrderListRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                OrderListRequest parsedMessage = null;

                try {
                    parsedMessage = (OrderListRequest) OrderListRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (OrderListRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public int getStoreId() {
                return this.storeId_;
            }

            public OrderListRequest.Builder setStoreId(int value) {
                this.storeId_ = value;
                this.onChanged();
                return this;
            }

            public OrderListRequest.Builder clearStoreId() {
                this.storeId_ = 0;
                this.onChanged();
                return this;
            }

            public String getPromoterId() {
                Object ref = this.promoterId_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.promoterId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getPromoterIdBytes() {
                Object ref = this.promoterId_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.promoterId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public OrderListRequest.Builder setPromoterId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.promoterId_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OrderListRequest.Builder clearPromoterId() {
                this.promoterId_ = OrderListRequest.getDefaultInstance().getPromoterId();
                this.onChanged();
                return this;
            }

            public OrderListRequest.Builder setPromoterIdBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.promoterId_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public int getKind() {
                return this.kind_;
            }

            public OrderListRequest.Builder setKind(int value) {
                this.kind_ = value;
                this.onChanged();
                return this;
            }

            public OrderListRequest.Builder clearKind() {
                this.kind_ = 0;
                this.onChanged();
                return this;
            }

            public int getPage() {
                return this.page_;
            }

            public OrderListRequest.Builder setPage(int value) {
                this.page_ = value;
                this.onChanged();
                return this;
            }

            public OrderListRequest.Builder clearPage() {
                this.page_ = 0;
                this.onChanged();
                return this;
            }

            public int getSize() {
                return this.size_;
            }

            public OrderListRequest.Builder setSize(int value) {
                this.size_ = value;
                this.onChanged();
                return this;
            }

            public OrderListRequest.Builder clearSize() {
                this.size_ = 0;
                this.onChanged();
                return this;
            }

            public final OrderListRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (OrderListRequest.Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final OrderListRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (OrderListRequest.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
